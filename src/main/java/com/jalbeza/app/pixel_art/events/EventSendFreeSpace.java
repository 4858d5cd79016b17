package com.jalbeza.app.pixel_art.events;

// Carries the free space available on the device
public class EventSendFreeSpace {
    private float memory;  // Amount of available free space

    public float getMemory() {
        return memory;
    }

    public void setMemory(float memory) {
        this.memory = memory;
    }

    public EventSendFreeSpace(float memory) {
        this.memory = memory;
    }
}
