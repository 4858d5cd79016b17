// Stand-in for the maker's common tools library (not served by any registry): log lines to android.util.Log while enabled.
package com.camocode.android.common.tools;

import android.util.Log;

public class CMLog {

    private static boolean enabled = true;

    public static void setLoggerEnabled(boolean enabled) {
        CMLog.enabled = enabled;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }
}
