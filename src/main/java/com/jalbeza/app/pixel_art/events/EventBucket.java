/*
 * An event carrying a content string, set once and read through getContent.
 */
package com.jalbeza.app.pixel_art.events;

public class EventBucket {
    private String content;

    public EventBucket(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
