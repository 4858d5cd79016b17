/*
 * Carries a diamond amount as an event payload; the int is stored unchecked, so negatives pass
 * through.
 */
package com.jalbeza.app.pixel_art.events;

public class EventAddDiamonds {
    private int diamonds;

    public EventAddDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }
}
