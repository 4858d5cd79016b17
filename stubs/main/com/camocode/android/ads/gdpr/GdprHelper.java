// Stand-in for the maker's ads library (not served by any registry): consent status kept on the device, no lookup.
package com.camocode.android.ads.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

public class GdprHelper {

    public interface OnRequestConsentCallback {
        void onConsentInfoUpdated(ConsentStatus consentStatus);

        void onFailedToUpdateConsentInfo(String errorDescription);
    }

    // Tests set this to true to place the device in the EEA.
    public static boolean eeaTerritory = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
    }

    public static void updateConsentStatus(Context context, OnRequestConsentCallback callback) {
        callback.onConsentInfoUpdated(ConsentStatus.valueOf(prefs(context).getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public static void setConsentStatus(Context context, ConsentStatus status) {
        prefs(context).edit().putString("status", status.name()).apply();
    }

    public static boolean isEEATeritory(Context context) {
        return eeaTerritory;
    }
}
