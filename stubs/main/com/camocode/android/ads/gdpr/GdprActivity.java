// Stand-in for the maker's ads library (not served by any registry): the consent screen, which records non-personalised consent.
package com.camocode.android.ads.gdpr;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;

public class GdprActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GdprHelper.setConsentStatus(this, ConsentStatus.NON_PERSONALIZED);
        setResult(RESULT_OK);
        finish();
    }
}
