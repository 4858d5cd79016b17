/*
 * An event carrying an int notification ID, set in the constructor and read through
 * getNotificationID.
 */
package com.jalbeza.app.pixel_art.events;

public class EventCancelAlarm {
    private int notificationID;

    public EventCancelAlarm(int notificationID) {
        this.notificationID = notificationID;
    }

    public int getNotificationID() {
        return notificationID;
    }
}
