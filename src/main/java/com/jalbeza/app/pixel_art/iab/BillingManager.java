package com.jalbeza.app.pixel_art.iab;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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
public class BillingManager implements PurchasesUpdatedListener {


    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(Purchase purchase, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases, int result);

        void onQueryInventoryCompleted(int responseCode, List<Purchase> purchases);
    }

    /**
     * A listener to BillingClient events - we are reporting here if the connection to
     * the BillingClient was established or not
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(BillingResult result);
    }

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private static final String TAG = "BillingManager";
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;

    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private Activity mActivity;
    private final List<Purchase> mPurchases = new ArrayList<>();
    private ConsumeResponseListener onConsumeListener;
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
        BillingClient.Builder builder = BillingClient.newBuilder(activity);

        builder.setListener(this);
        builder.enablePendingPurchases();
        mBillingClient = builder.build();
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

    private void handlePurchase(Purchase purchase) {
        if (CMTools.isCMTestDevice(mActivity)
                || verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.d(TAG, "Got a verified purchase: " + purchase);

                mPurchases.add(purchase);
        } else {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        }
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();

        for (Purchase p : result.getPurchasesList()) {
            handlePurchase(p);
        }

        mBillingUpdatesListener.onQueryInventoryCompleted(0, result.getPurchasesList());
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
    public void acknowledgePurchase(final Purchase purchase) {
        if (acknowledgePurchaseResponseListener != null) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // Acknowledge purchase and grant entitlement to the user.
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams1, acknowledgePurchaseResponseListener);
                }
            });
        }
    }

    /**
     * Check whether subscriptions are supported.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    public boolean checkPurchase(String product) {
        for (int i = 0; i < mPurchases.size(); i++) {
            if (mPurchases.get(i).getSku().equals(product)) {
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
        for (Purchase p : mPurchases) {
            Log.d(TAG, "Trying to consume purchase: " + p.getSku());
            consumeAsync(p);
        }
    }

    /**
     * Consumes the given purchase so the item can be purchased again.
     *
     * @param purchase purchase
     */
    public void consumeAsync(final Purchase purchase) {
        // We bail if this token is already scheduled to be consumed.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        if (onConsumeListener != null) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
                    consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                    ConsumeParams consumeParams = consumeParamsBuilder.build();

                    mBillingClient.consumeAsync(consumeParams, onConsumeListener);
                }
            });
        }
    }


    /**
     * Clean up the cache and disconnect from the [BillingClient]
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mIsServiceConnected = false;
            mBillingClient = null;
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public Map<String, SkuDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    public BillingClient getmBillingClient() {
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
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.d(TAG, "onPurchasesUpdated");
        int responseCode = billingResult.getResponseCode();

        if (billingResult.getResponseCode() == 0) {
            for (Purchase p : list) {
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
            org.greenrobot.eventbus.EventBus.getDefault().post(label);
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
                Purchase.PurchasesResult purchasesResult_inapp = mBillingClient.queryPurchases("inapp");
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");

                // Subscription purchases are appended to the in-app purchases when supported
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult purchasesResult_subs = mBillingClient.queryPurchases("subs");
                      try {
                       Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                               + (System.currentTimeMillis() - time) + "ms");
                        Log.i(TAG, "Querying subscriptions result code: "
                                + purchasesResult_subs.getResponseCode()
                                + " res: " + purchasesResult_subs.getPurchasesList().size());
                    }
                   catch (Exception e) {
                        Log.e(TAG, "error", e);
                    }

                    if (purchasesResult_inapp.getPurchasesList() == null
                            || purchasesResult_subs.getResponseCode() != 0) {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    } else {
                        purchasesResult_inapp.getPurchasesList().addAll(purchasesResult_subs.getPurchasesList());
                    }
                } else if (purchasesResult_inapp.getResponseCode() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: "
                            + purchasesResult_inapp.getResponseCode());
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
                                     final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                params.setSkusList(skuList);
                params.setType(skuType);

                if (mBillingClient != null) {
                    mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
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
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                CMLog.d(TAG,"Acknowledge purchase finished: " + billingResult.getResponseCode());
            }
        };

        onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // On success, report the consumed purchase and drop it from the cached list
                if (billingResult.getResponseCode() == 0){
                    List<Purchase> consumedPurchases = new ArrayList<>();
                    for (Purchase purchase : mPurchases){
                        if (purchase.getPurchaseToken().equals(purchaseToken)){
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
        mBillingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        mIsServiceConnected = false;
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                        if (billingResult.getResponseCode() == 0) {
                            mIsServiceConnected = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        }
                        mBillingClientResponseCode = billingResult.getResponseCode();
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
                SkuDetails skuDetails = skuDetailsMap.get(skuId);
                if (skuDetails != null) {
                    BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                    params.setSkuDetails(skuDetails);

                    mBillingClient.launchBillingFlow(mActivity, params.build());
                }

            }
        });
    }
}
