/*
 * Callback interface with one method, startAction, taking and returning nothing.
 */
package com.jalbeza.app.pixel_art.helpers;

public interface ActionInterface {
    void startAction();
}
