/*
 * Carries one subscription Type, REGULAR, DISCOUNT_30 or DISCOUNT_50, read by getTyp and replaced
 * by setTyp.
 */
package com.jalbeza.app.pixel_art.events;

public class EventSubscryption {
    public enum Type { REGULAR, DISCOUNT_30, DISCOUNT_50 }
    private Type type;

    public EventSubscryption(Type type) {
        this.type = type;
    }

    public Type getTyp() {
        return type;
    }

    public void setTyp(Type type) {
        this.type = type;
    }
}
