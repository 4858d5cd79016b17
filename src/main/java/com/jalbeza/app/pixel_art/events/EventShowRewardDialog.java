/*
 * An event carrying a text string, set once and read through getText.
 */
package com.jalbeza.app.pixel_art.events;

public class EventShowRewardDialog {
    private String text;

    public EventShowRewardDialog(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
