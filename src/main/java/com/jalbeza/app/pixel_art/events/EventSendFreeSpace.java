package com.jalbeza.app.pixel_art.events;

//<–––––––––––––––––––––––– EVENT: SEND FREE SPACE ––––––––––––––––––––––––>
// Carries the free space available on the device
public class EventSendFreeSpace {
    private float memory;  // Amount of available free space

    public float getMemory() {
        return memory;
    }

    public void setMemory(float memory) {
        this.memory = memory;
    }

    // Constructor for creating the event
    public EventSendFreeSpace(float memory) {
        this.memory = memory;
    }
}
