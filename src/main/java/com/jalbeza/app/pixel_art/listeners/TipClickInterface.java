/*
 * Callback run with the text of the tip that was clicked.
 */
package com.jalbeza.app.pixel_art.listeners;

public interface TipClickInterface {
    void startAction(String tipText);
}
