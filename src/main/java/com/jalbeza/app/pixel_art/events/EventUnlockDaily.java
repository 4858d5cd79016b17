package com.jalbeza.app.pixel_art.events;

public class EventUnlockDaily {
    private long date;
    private String key;

    public EventUnlockDaily(long date, String key) {
        this.date = date;
        this.key = key;
    }

    public long getDate() {
        return date;
    }

    public String getKey() {
        return key;
    }
}
