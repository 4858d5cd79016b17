/*
 * Reports a sign-in check as one boolean, read by isSignedIn and changed by setSignedIn.
 */
package com.jalbeza.app.pixel_art.events;

public class EventSignInChecked {
    private boolean isSignedIn;

    public EventSignInChecked(boolean isSignedIn) {
        this.isSignedIn = isSignedIn;
    }

    public boolean isSignedIn() {
        return isSignedIn;
    }

    public void setSignedIn(boolean signedIn) {
        isSignedIn = signedIn;
    }
}
