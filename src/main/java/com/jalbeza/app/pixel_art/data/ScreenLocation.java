/*
 * Lists five screen locations; each constant keeps a private name string spelled exactly like its
 * own identifier.
 */
package com.jalbeza.app.pixel_art.data;

public enum ScreenLocation {
    PAINTINGS_SCREEN("PAINTINGS_SCREEN"),
    GAME_SCREEN("GAME_SCREEN"),
    LOADING_SCREEN("LOADING_SCREEN"),
    START_LOADING_SCREEN("START_LOADING_SCREEN"),
    CONTINUE_SCREEN("CONTINUE_SCREEN");

    private final String name;

    ScreenLocation(String name) {
        this.name = name;
    }

}
