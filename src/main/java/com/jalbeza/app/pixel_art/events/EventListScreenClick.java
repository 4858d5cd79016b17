/*
 * An event carrying a click string, set once and read through getClick.
 */
package com.jalbeza.app.pixel_art.events;

public class EventListScreenClick {
    private String click;

    public EventListScreenClick(String click) {
        this.click = click;
    }

    public String getClick() {
        return click;
    }
}
