package com.jalbeza.app.pixel_art.iab;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.camocode.android.common.tools.CMLog;
import com.camocode.android.common.tools.CMTools;
import com.jalbeza.app.pixel_art.events.EventRemoveLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintain connection to
 * it through BillingClient and cache temporary states/data if needed
 */
public class BillingManager implements k_2 {


    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(j_2 purchase, g result);

        void onPurchasesUpdated(List<j_2> purchases, int result);

        void onQueryInventoryCompleted(int responseCode, List<j_2> purchases);
    }

    /**
     * A listener to BillingClient events - we are reporting here if the connection to
     * the BillingClient was established or not
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(g result);
    }

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private static final String TAG = "BillingManager";
    private b acknowledgePurchaseResponseListener;
    /**
     * A reference to BillingClient
     **/
    private c mBillingClient;

    private Map<String, l_2> skuDetailsMap = new HashMap<>();
    private Activity mActivity;
    private final List<j_2> mPurchases = new ArrayList<>();
    private i_2 onConsumeListener;
    // Public key for verifying signature, in base64 encoding
    private String mBase64EncodedPublicKey;
    // Billing response code
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private BillingUpdatesListener mBillingUpdatesListener;
    private boolean mIsServiceConnected;
    private Set<String> mTokensToBeConsumed;

    public BillingManager(Activity activity, final String key, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mBase64EncodedPublicKey = key;
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        c.a builder = c.g(activity);

        builder.c(this);
        builder.b();
        mBillingClient = builder.a();
        setupConsumeListener();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    queryPurchases();
                }
            }
        });
    }


    /**
     * Execute the runnable only if connection to the Google Play Billing - BillingClient was already
     * established. In case, it is not we will set up the connection before executing it
     *
     * @param executeOnSuccess executeOnSuccess
     */
    private void executeServiceRequest(Runnable executeOnSuccess) {
        if (mIsServiceConnected) {
            executeOnSuccess.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(executeOnSuccess);
        }
    }

    private void handlePurchase(j_2 purchase) {
        if (CMTools.isCMTestDevice(mActivity)
                || verifyValidSignature(purchase.a(), purchase.c())) {
            Log.d(TAG, "Got a verified purchase: " + purchase);

                mPurchases.add(purchase);
        } else {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        }
    }

    private void onQueryPurchasesFinished(j_2.a result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.c() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + result.c()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();

        for (j_2 p : result.b()) {
            handlePurchase(p);
        }

        mBillingUpdatesListener.onQueryInventoryCompleted(0, result.b());
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(mBase64EncodedPublicKey, signedData, signature);
        } catch (Exception e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }


    /**
     * Acknowledges the given purchase through the Billing library.
     *
     * @param purchase
     */
    public void acknowledgePurchase(final j_2 purchase) {
        if (acknowledgePurchaseResponseListener != null) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // Acknowledge purchase and grant entitlement to the user.
                    com.android.billingclient.api.a.a_2 acknowledgePurchaseParams =
                            com.android.billingclient.api.a.b();
                    acknowledgePurchaseParams.b(purchase.b());
                    com.android.billingclient.api.a acknowledgePurchaseParams1 = acknowledgePurchaseParams.a();
                    mBillingClient.a(acknowledgePurchaseParams1, acknowledgePurchaseResponseListener);
                }
            });
        }
    }

    /**
     * Check whether subscriptions are supported.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.d("subscriptions").a();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    public boolean checkPurchase(String product) {
        for (int i = 0; i < mPurchases.size(); i++) {
            if (mPurchases.get(i).d().equals(product)) {
                return true;
            }
        }
        return false;
    }

    public void consumeAllPurchases() {
        Log.d(TAG, "Purchase list: " + mPurchases.size());
    }

    public void consumeAllPurchasesDebug() {
        Log.d(TAG, "Purchase list: " + mPurchases.size());
        for (j_2 p : mPurchases) {
            Log.d(TAG, "Trying to consume purchase: " + p.d());
            consumeAsync(p);
        }
    }

    /**
     * Consumes the given purchase so the item can be purchased again.
     *
     * @param purchase purchase
     */
    public void consumeAsync(final j_2 purchase) {
        // We bail if this token is already scheduled to be consumed.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchase.b())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        if (onConsumeListener != null) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    h_2.a consumeParamsBuilder = h_2.b();
                    consumeParamsBuilder.b(purchase.b());
                    h_2 consumeParams = consumeParamsBuilder.a();

                    mBillingClient.b(consumeParams, onConsumeListener);
                }
            });
        }
    }


    /**
     * Clean up the cache and disconnect from the [BillingClient]
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.e()) {
            mBillingClient.c();
            mIsServiceConnected = false;
            mBillingClient = null;
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public Map<String, l_2> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    public c getmBillingClient() {
        return mBillingClient;
    }

    public BillingUpdatesListener getmBillingUpdatesListener() {
        return mBillingUpdatesListener;
    }

    /**
     * Starts in-app purchase flow for given SKU
     *
     * @param skuId: product to purchase
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    @Override
    public void onPurchasesUpdated(g billingResult, List<j_2> list) {
            Log.d(TAG, "onPurchasesUpdated");
        int responseCode = billingResult.a();

        if (billingResult.a() == 0) {
            for (j_2 p : list) {
                handlePurchase(p);
            }

            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(list, responseCode);
                Log.d(TAG, "onPurchasesUpdated, billing ok");

            }
        } else if (mBillingUpdatesListener != null) {
            mBillingUpdatesListener.onPurchasesUpdated(list, responseCode);
            Log.d(TAG, "onPurchasesUpdated result: " + responseCode);
            EventRemoveLoading label = new EventRemoveLoading();
            org.greenrobot.eventbus.c.c().k(label);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                j_2.a purchasesResult_inapp = mBillingClient.h("inapp");
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");

                // Subscription purchases are appended to the in-app purchases when supported
                if (areSubscriptionsSupported()) {
                    j_2.a purchasesResult_subs = mBillingClient.h("subs");
                      try {
                       Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                               + (System.currentTimeMillis() - time) + "ms");
                        Log.i(TAG, "Querying subscriptions result code: "
                                + purchasesResult_subs.c()
                                + " res: " + purchasesResult_subs.b().size());
                    }
                   catch (Exception e) {
                        Log.e(TAG, "error", e);
                    }

                    if (purchasesResult_inapp.b() == null
                            || purchasesResult_subs.c() != 0) {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    } else {
                        purchasesResult_inapp.b().addAll(purchasesResult_subs.b());
                    }
                } else if (purchasesResult_inapp.c() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: "
                            + purchasesResult_inapp.c());
                }
                onQueryPurchasesFinished(purchasesResult_inapp);
            }
        });
    }

    /**
     * Query for SKU details and fire the callback after the request completes
     *
     * @param skuType         SKU type like SkuType.INAPP or SkuType.SUBS;
     * @param skuList         List of sku for all purchases
     * @param listener        An object of the SkuDetailsResponseListener
     */
    public void querySkuDetailsAsync(final String skuType,
                                     final List<String> skuList, final n_2 listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                m_2.a params = m_2.c();

                params.b(skuList);
                params.c(skuType);

                if (mBillingClient != null) {
                    mBillingClient.i(params.a(), new n_2() {
                        @Override
                        public void onSkuDetailsResponse(g billingResult, List<l_2> skuDetailsList) {
                            listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                        }
                    });
                } else {
                    mIsServiceConnected = false;
                }
            }
        });
    }

    public void resume() {
        setupConsumeListener();
    }

    public void setmBillingUpdatesListener(BillingUpdatesListener mBillingUpdatesListener) {
        this.mBillingUpdatesListener = mBillingUpdatesListener;
    }

    public void setupConsumeListener() {
        // Create a new PurchaseAcknowledgedListener
        acknowledgePurchaseResponseListener = new b() {
            @Override
            public void onAcknowledgePurchaseResponse(g billingResult) {
                CMLog.d(TAG,"Acknowledge purchase finished: " + billingResult.a());
            }
        };

        onConsumeListener = new i_2() {
            @Override
            public void onConsumeResponse(g billingResult, String purchaseToken) {
                // On success, report the consumed purchase and drop it from the cached list
                if (billingResult.a() == 0){
                    List<j_2> consumedPurchases = new ArrayList<>();
                    for (j_2 purchase : mPurchases){
                        if (purchase.b().equals(purchaseToken)){
                            consumedPurchases.add(purchase);
                        }
                    }

                    if (!consumedPurchases.isEmpty()) {
                        mBillingUpdatesListener.onConsumeFinished(consumedPurchases.get(0), billingResult);
                        mPurchases.removeAll(consumedPurchases);
                    }
                }
            }
        };
    }

    /**
     * Try to start a new connection to the BillingClient after disconnection preserving the
     * current execution flow.
     * <p>
     * A) BillingClient requests
     * 1. querySkuDetailsAsync
     * 2. queryPurchases
     * B) BillingClient operations
     * 1. launchBillingFlow
     * 2. consumeAsync
     * <p>
     * This method is consumed by A and B methods in order to make the respective request
     * to Google Play or to consume it, translating on updates in the
     * BillingUpdatesListener callbacks.
     * <p>
     * If the connection was lost, we ask the BillingClient to reconnect, then we execute the
     * current request if we have previously saved it for later.
     *
     * @param executeOnSuccess A saved runnable action/operation for later use in case we
     *                         are no connected.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.j(
                new e() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        mIsServiceConnected = false;
                    }

                    @Override
                    public void onBillingSetupFinished(g billingResult) {
                        Log.d(TAG, "Setup finished. Response code: " + billingResult.a());

                        if (billingResult.a() == 0) {
                            mIsServiceConnected = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        }
                        mBillingClientResponseCode = billingResult.a();
                    }
                });
    }

    /**
     * Clear the resources
     */
    public void stop() {
        onConsumeListener = null;
        mBillingUpdatesListener = null;
    }

    /**
     * Starts in-app purchase flow for given SKU
     *
     * @param skuId           : product to purchase
     * @param oldSkuIds       : if in upgrade process, ids of previous purchases
     * @param skuType         : if BillingClient.SkuType.SUBS then it's a subscription
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkuIds
            , final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Sku: " + skuId);
                l_2 skuDetails = skuDetailsMap.get(skuId);
                if (skuDetails != null) {
                    f.a params = f.e();
                    params.b(skuDetails);

                    mBillingClient.f(mActivity, params.a());
                }

            }
        });
    }
}
