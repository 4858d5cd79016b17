/*
 * Callback run with the calendar day actor that received the click.
 */
package com.jalbeza.app.pixel_art.listeners;

import com.jalbeza.app.pixel_art.actors.CalendarDayActor;

public interface CalendarDayClickInterface {
    void startAction(CalendarDayActor calendarDayActor);
}
