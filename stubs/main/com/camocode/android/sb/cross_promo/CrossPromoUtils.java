// Stand-in for the maker's cross-promotion library (not served by any registry): rewarded apps kept in SharedPreferences, no network.
package com.camocode.android.sb.cross_promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CrossPromoUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cross_promo", Context.MODE_PRIVATE);
    }

    public static void sendRewardNotification(Context context, String packageName, String picture) {
        Log.d("CrossPromoUtils", "sendRewardNotification " + packageName + " " + picture);
    }

    public static boolean isAppRewarded(Context context, String packageName) {
        return prefs(context).getBoolean(packageName, false);
    }

    public static void setAppRewarded(Context context, String packageName) {
        prefs(context).edit().putBoolean(packageName, true).apply();
    }
}
