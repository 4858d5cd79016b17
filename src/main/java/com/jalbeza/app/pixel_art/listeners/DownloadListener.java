/*
 * Reports only whether a download ended in success or in failure.
 */
package com.jalbeza.app.pixel_art.listeners;

public interface DownloadListener {
    void downloadEndedSuccess();

    void downloadEndedFalse();
}
