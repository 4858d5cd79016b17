// Stand-in for the maker's ads library (not served by any registry): told when Home or Recents is pressed.
package com.camocode.android.ads.homewatcher;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
