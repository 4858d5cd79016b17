/*
 * Receives a flag telling whether the daily diamond lock should be shown.
 */
package com.jalbeza.app.pixel_art.listeners;

public interface PictureInterface {
    void setShowDailyDiamondLock(boolean showDailyDiamondLock);
}
