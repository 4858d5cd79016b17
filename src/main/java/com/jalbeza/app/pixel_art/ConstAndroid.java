/*
 * Absolute external-storage path of the app's root directory; AndroidLauncher copies notification
 * icons there.
 */
package com.jalbeza.app.pixel_art;

import android.os.Environment;

import com.jalbeza.app.pixel_art.assets.Paths;

public interface ConstAndroid {
    String contentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Paths.RootDirectory;
}
