/*
 * Empty marker class with no fields; its type alone is the signal.
 */
package com.jalbeza.app.pixel_art.events;

public class EventRefreshDiamonds {
}
