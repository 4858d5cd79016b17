/*
 * Reports the end of a download, handing over the loaded Texture on success.
 */
package com.jalbeza.app.pixel_art.listeners;

import com.badlogic.gdx.graphics.Texture;

public interface DownloadIconListener {
    void downloadEndedSuccess(Texture texture);

    void downloadEndedFalse();
}
