// Stand-in for the maker's event library (not served by any registry): app events go to android.util.Log under the tag "EventGrabber".
package com.camocode.android.event_grabber;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * A lazily made singleton whose calls, apart from resume, which does nothing, just write their
 * arguments to the log.
 */
public class EventGrabber {

    private static final String TAG = "EventGrabber";
    private static EventGrabber instance;

    public static synchronized EventGrabber getInstance() {
        if (instance == null) {
            instance = new EventGrabber();
        }
        return instance;
    }

    public void init(Context context, String version, boolean isTester) {
        Log.d(TAG, "init " + version + " tester=" + isTester);
    }

    public void setPremiumUser(boolean premium) {
        Log.d(TAG, "setPremiumUser " + premium);
    }

    public void resume(Activity activity) {
    }

    public void sendAppEvent(String type, String value) {
        Log.d(TAG, "sendAppEvent " + type + " " + value);
    }

    public void sendAppEvent(String type, Long value) {
        Log.d(TAG, "sendAppEvent " + type + " " + value);
    }
}
