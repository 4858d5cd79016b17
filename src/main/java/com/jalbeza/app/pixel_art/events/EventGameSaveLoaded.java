package com.jalbeza.app.pixel_art.events;

// Carries loaded save data and its last modification time
public class EventGameSaveLoaded {
    private String data;  // Saved game state data
    private long lastModification;  // Timestamp of the last modification

    public String getData() {
        return data;
    }

    public long getLastModification() {
        return lastModification;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLastModification(long lastModification) {
        this.lastModification = lastModification;
    }

    public EventGameSaveLoaded(String data, long lastModification) {
        this.data = data;
        this.lastModification = lastModification;
    }
}
