// Stand-in for the Google Play Billing client (not served by any registry): told how an acknowledge ended.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
