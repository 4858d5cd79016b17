/*
 * An event carrying one of seven LogType values. The value is fixed at construction and read back
 * through getLogType, so subscribers can tell which click was made.
 */
package com.jalbeza.app.pixel_art.events;

public class EventSubLogClick {
    public enum LogType { SubClickIcon, SubClickIcon30, SubClickIcon50, SubClickPromoScreen30, SubClickPromoScreen50, SubClickPremiumPicture, SubClickSettings }
    private LogType logType;

    public EventSubLogClick(LogType logType) {
        this.logType = logType;
    }

    public LogType getLogType() {
        return logType;
    }
}
