/*
 * An event carrying a show flag, set once and read through isShow.
 */
package com.jalbeza.app.pixel_art.events;

public class EventShowHideBanner {
    private boolean show;

    public EventShowHideBanner(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
