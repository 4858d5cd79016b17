// Stand-in for the Google Play Billing client (not served by any registry): an offline store that takes no money.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    /** The store behind the client. This one never takes money; only test code may put one that does in {@link #store}. */
    public static class Store {

        private final Map<String, List<Purchase>> owned = new HashMap<>();

        public boolean pay(Activity activity, String sku) {
            return false;
        }

        public String price(String sku) {
            return "$0.99";
        }

        List<Purchase> owned(String skuType) {
            if (!owned.containsKey(skuType)) {
                owned.put(skuType, new ArrayList<Purchase>());
            }
            return owned.get(skuType);
        }
    }

    public static Store store = new Store();

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // The client is ready at once and setup always reports OK, with no service to bind; the
        // real client first connects to the Play Store service and can report an error or a
        // disconnect.
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature is reported supported, whatever its name, where the real client can answer
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, new ArrayList<>(store.owned(skuType)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                JSONObject json = new JSONObject().put("productId", sku).put("type", params.skuType).put("price", store.price(sku));
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        // No Play purchase screen is shown: store.pay alone decides, and the default Store always
        // refuses, so the listener hears USER_CANCELED.
        if (!store.pay(activity, sku)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
                }
            });
            return new BillingResult(OK);
        }
        final List<Purchase> purchases = new ArrayList<>();
        try {
            JSONObject json = new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString());
            // The signature is empty, where a real purchase carries one signed by Google Play.
            purchases.add(new Purchase(json.toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.owned(params.skuDetails.getType()).addAll(purchases);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(OK), purchases);
            }
        });
        return new BillingResult(OK);
    }

    private Purchase findOwned(String purchaseToken) {
        for (List<Purchase> purchases : store.owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        Purchase purchase = findOwned(token);
        for (List<Purchase> purchases : store.owned.values()) {
            purchases.remove(purchase);
        }
        final int code = purchase != null ? OK : ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener acknowledgeListener) {
        final int code = findOwned(params.purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() {
                acknowledgeListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }
}
