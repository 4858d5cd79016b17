// Stand-in for Firebase Functions (not served by any registry): the error of a failed callable.
package com.google.firebase.functions;

public class FirebaseFunctionsException extends Exception {

    public enum Code {
        UNAVAILABLE
    }

    private final Code code;
    private final Object details;

    FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
