// Stand-in for the maker's common tools library (not served by any registry): device checks from what the device reports.
package com.camocode.android.common.tools;

import android.app.ActivityManager;
import android.content.Context;

public class CMTools {

    // Tests set this to true to run as the maker's test device.
    public static boolean testDevice = false;

    public static void init(Context context) {
    }

    public static boolean isCMTestDevice(Context context) {
        return testDevice;
    }

    public static boolean isGL20Available(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
}
