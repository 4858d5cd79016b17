/*
 * Single no-argument callback for an action triggered by a click.
 */
package com.jalbeza.app.pixel_art.listeners;

public interface ClickInterface {
    void startAction();
}
