// Stand-in for the maker's ads library (not served by any registry): told when a rewarded ad closes.
package com.camocode.android.ads;

public interface RewardedAdListener {
    void onRewardedAdClosed(boolean rewardEarned);
}
