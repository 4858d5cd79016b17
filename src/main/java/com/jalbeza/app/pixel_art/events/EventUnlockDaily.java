/*
 * An event carrying a key string, set once and read through getKey.
 */
package com.jalbeza.app.pixel_art.events;

public class EventUnlockDaily {
    private String key;

    public EventUnlockDaily(long date, String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
