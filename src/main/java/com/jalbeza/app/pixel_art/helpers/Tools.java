/*
 * Static utilities built on Preferences and Android services. They keep the game-services
 * auto-login switch and the subscription flag, record timestamps that throttle content and
 * subscription checks, and query Play Services and network state. Each time check has a matching
 * setter: storeCheckTime feeds checkTimeInterval through the "last_content_check" key, and
 * setSubChecked feeds wasSubCheckedInLastSevenDays. getA and getB return Pass.decrypt applied to
 * fixed strings.
 */
package com.jalbeza.app.pixel_art.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalbeza.app.pixel_art.ConstAndroid;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Tools implements ConstAndroid {

    private Tools() {

    }

    public static String getA() {
        String a = Pass.decrypt("AgQaDAMRdB5hHgsQdHsbAQ4PEh4=");
        return a;
    }

    public static String getB() {
        return Pass.decrypt("OygdAyA0GT4lIgYzDwAqHCg1KDYZOWIxLxYdOWIrCBkEfT0sMRsjDw==");
    }


    public static void setGameServicesAutoLogin(Context context, boolean value) {
        // Stored as the string "on" or "off" rather than as a boolean.
        Preferences.putString(context, Preferences.Keys.GameServicesAutoLogin, value ? "on" : "off");
    }

    public static boolean isGameServicesAutoLogin(Context context) {
        // An unset key defaults to "on", so auto-login stays enabled until
        // setGameServicesAutoLogin(false) is called. Any stored string other than "on" reads as
        // off.
        return "on".equals(Preferences.getString(context, Preferences.Keys.GameServicesAutoLogin, "on"));
    }

    public static boolean checkGooglePlayServicesAvailability(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int check = api.isGooglePlayServicesAvailable(activity);
        return check == ConnectionResult.SUCCESS;
    }

    /**
     * With nothing stored, the timestamp is 0 and the check passes. The int 3,600,000 is widened
     * when multiplied by the long hours; for example, hours=24 gives 86,400,000 ms, and the result
     * is true only once more than that has passed since storeCheckTime.
     */
    public static boolean checkTimeInterval(long hours, Context context) {
        long timeStored = Preferences.getLong(context, "last_content_check", 0L);
        long currentTime = System.currentTimeMillis();
        long time_limit = (60 * 60 * 1000 * hours);
        return currentTime - timeStored > time_limit;
    }

    public static void setSubscription(Context ctx, boolean value) {
        Preferences.putBoolean(ctx, Preferences.Keys.Subscription, value);
    }

    public static boolean isSubscriptionActive(Context ctx) {
        return Preferences.getBoolean(ctx, Preferences.Keys.Subscription, false);
    }

    /**
     * Seven days is 604,800,000 ms, which fits in int arithmetic. If the check was never recorded,
     * last is 0, the difference is huge, and the result is false.
     */
    public static boolean wasSubCheckedInLastSevenDays(Context ctx) {
        long last = Preferences.getLong(ctx, Preferences.Keys.SUB_last_time_check, 0);
        return (System.currentTimeMillis() - last) < (7 * 24 * 60 * 60 * 1000);
    }

    public static void setSubChecked(Context ctx) {
        Preferences.putLong(ctx, Preferences.Keys.SUB_last_time_check, System.currentTimeMillis());
    }

    /**
     * Wi-Fi is tested first, then Wi-Fi or mobile; the error is logged only when both report no
     * connection.
     */
    public static Boolean isInternetAvailable(Context c) {
        if (isWifiNetAvailable(c) || isNetAvailable(c)) {
            return true;
        } else {
            Log.e("pixel-coloring", "No internet connection");
            return false;
        }
    }

    public static void storeCheckTime(Context ctx) {
        Preferences.putLong(ctx, "last_content_check", System.currentTimeMillis());
    }

    /**
     * Any exception, including a null NetworkInfo on a device without that network type, is logged
     * and reported as no connection. A connected Wi-Fi short-circuits before mobile is read.
     */
    public static Boolean isNetAvailable(Context c) {
        boolean ret;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            ret = wifi.isConnected() || mobile.isConnected();
        } catch (Exception e) {
            Log.e("pixel-coloring", "Error checking connection", e);
            ret = false;
        }
        return ret;
    }

    /**
     * Uses the same lookup as isNetAvailable, but the result reflects Wi-Fi alone, and any
     * exception yields false.
     */
    public static Boolean isWifiNetAvailable(Context c) {
        boolean ret;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            ret = wifi.isConnected();
        } catch (Exception e) {
            Log.e("pixel-coloring", "Error checking connection", e);
            ret = false;
        }
        return ret;
    }
}
