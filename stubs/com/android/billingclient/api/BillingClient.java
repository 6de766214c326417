/*
 * Listeners are called at once on the caller's thread, where the library answers asynchronously.
 * The owned list is static, so purchases given by own() last across clients and tests.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing client. It connects at once and answers unpaid: a launched
 * purchase flow ends as cancelled. Only a test's own call to own() makes it hold a purchase.
 */
public class BillingClient {
    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and build() accepts a missing listener, unlike the library, which
     * throws when none is set.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the store account now owns this purchase. */
    public static void own(Purchase purchase) {
        owned.add(purchase);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(0);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** The user pays nothing here: the flow ends with USER_CANCELED (1). */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(1, null);
        return 0;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(0, new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku));
        responseListener.onSkuDetailsResponse(0, details);
    }

    /** Consumes an owned purchase; a token not owned answers ITEM_NOT_OWNED (8). */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                consumeListener.onConsumeResponse(0, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(8, purchaseToken);
    }
}
