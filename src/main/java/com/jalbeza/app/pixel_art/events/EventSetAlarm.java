/*
 * Bundles a long time, a picture string and an int notification ID into one event; the constructor
 * sets all three and each has its own setter. Nothing here fixes the time's unit or epoch.
 */
package com.jalbeza.app.pixel_art.events;

public class EventSetAlarm {
    private long time;
    private String picture;
    private int notificationID;

    public EventSetAlarm(long time, String picture, int notificationID) {
        this.time = time;
        this.picture = picture;
        this.notificationID = notificationID;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public String getPicture() {
        return picture;
    }

    public long getTime() {
        return time;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTime(long time) {
        this.time = time;
    }


}
