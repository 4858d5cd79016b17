/*
 * An event carrying a page string, read back through getPage.
 */
package com.jalbeza.app.pixel_art.events;

public class EventHintClick {
    private String page;

    public EventHintClick(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}
