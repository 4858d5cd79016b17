// Stand-in for the maker's ads library (not served by any registry): the listener run when an interstitial closes.
package com.camocode.android.ads;

public interface ActionAdListener {
    void startAction();
}
