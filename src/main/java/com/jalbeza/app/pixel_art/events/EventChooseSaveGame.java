/*
 * Mutable event pairing a SaveGameMode with a GsonData payload; both fields come from the
 * constructor, can be replaced through setters, and are stored without null checks.
 */
package com.jalbeza.app.pixel_art.events;

import com.jalbeza.app.pixel_art.data.GsonData;

// Carries the chosen save mode (DEVICE/CLOUD/SAVE/NONE) and the game data
public class EventChooseSaveGame {
    public static enum SaveGameMode { DEVICE, CLOUD, SAVE, NONE }

    private SaveGameMode mode;
    private GsonData data;  // Game state data

    public SaveGameMode getMode() {
        return mode;
    }

    public GsonData getData() {
        return data;
    }

    public void setData(GsonData data) {
        this.data = data;
    }

    public void setMode(SaveGameMode mode) {
        this.mode = mode;
    }

    public EventChooseSaveGame(SaveGameMode mode, GsonData data) {
        this.mode = mode;
        this.data = data;
    }
}
