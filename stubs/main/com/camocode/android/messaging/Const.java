// Stand-in for the maker's messaging library (not served by any registry): its constants interface; the app uses none of them.
package com.camocode.android.messaging;

public interface Const {
}
