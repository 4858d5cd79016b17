// Stand-in for the maker's ads library (not served by any registry): no ad network; ads close at once.
package com.camocode.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdsManager {

    private static final String TAG = "AdsManager";

    // Tests set this to false to have no rewarded ad to show.
    public static boolean rewardedAdAvailable = true;

    public AdsManager(Activity activity) {
        Log.d(TAG, "created");
    }

    public void savePremium(Context context, boolean premium) {
        Log.d(TAG, "savePremium " + premium);
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        Log.d(TAG, "showInterstitial");
        listener.startAction();
    }

    public boolean isRewardedAdAvailable() {
        return rewardedAdAvailable;
    }

    public void showRewardedAd(Activity activity, RewardedAdListener listener) {
        Log.d(TAG, "showRewardedAd available=" + rewardedAdAvailable);
        listener.onRewardedAdClosed(rewardedAdAvailable);
    }

    public void showBanner(Activity activity, boolean show) {
        Log.d(TAG, "showBanner " + show);
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
