/*
 * Wraps the Play BillingClient for one-time ("inapp") products and reports purchases to a
 * RequestListener as named JSON requests. The constructor connects, reloads owned purchases and
 * fetches SKU details for the caller's callback. Purchases from a purchase flow or from the
 * owned-purchases query pass through onPurchasesUpdated into a map keyed by purchase token. Each
 * one is reported as "purchase_exists_request". consumePurchase consumes a stored purchase and
 * reports "purchase_consumed_request", and removePurchase forgets it. Every billing call goes
 * through runWhenConnected, which reuses the live connection or starts one first.
 */
package com.beldato.followerstar2.billing;

import android.support.v4.util.Consumer;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.beldato.followerstar2.MainActivity;
import com.beldato.followerstar2.network.WebRequests.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener
{
    private BillingClient billingClient;
    /**
     * Set true only by a setup result of 0 and false when the service disconnects;
     * runWhenConnected reads it to decide whether a new connection is needed.
     */
    private boolean connected;
    private final MainActivity context;
    /**
     * Entries are added by handlePurchase and removed only by removePurchase, so a consumed
     * purchase stays here until the caller removes its token.
     */
    private Map<String, Purchase> purchases = new HashMap<>();
    private final RequestListener listener;

    //Constructor
    public BillingManager(
            final MainActivity context,
            final List<String> skuList,
            final Consumer<List<SkuDetails>> callback,
            final RequestListener listener
            )
    {

        this.context = context;
        // Registering this object as the listener routes purchase-flow results into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this.context).setListener(this).build();
        this.listener = listener;

        // When setup fails the callback still gets an empty list, so the caller gets an answer
        // instead of silence.
        runWhenConnected(new Runnable()
        {
            @Override
            public void run()
            {
                // The connection is already up here, so updatePurchases runs its work at once
                // instead of reconnecting.
                updatePurchases();
                querySkuDetails(skuList, callback);
            }
        }, new Runnable()
        {
            @Override
            public void run() { callback.accept(new ArrayList<SkuDetails>()); }
        });
    }

    //Purchase
    public void purchase(final String skuId)
    {
        // No failure callback is given, so if setup fails the purchase flow is never launched and
        // nothing is reported.
        runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                final BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType("inapp").build();
                // The code is only logged; the purchase result arrives later through
                // onPurchasesUpdated.
                final int response = billingClient.launchBillingFlow(context, params);
                Log.d("BillingManager", "buy response: " + response);
            }
        });
    }

    //Update purchases
    public void updatePurchases()
    {
        Log.d("BillingManager", "updatePurchases");
        runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("BillingManager", "mPurchases: " + purchases.size());

                // Known purchases get their consumes queued before the query, and the query's
                // results are then re-reported as if newly bought.
                for (String key : purchases.keySet())
                    consumePurchase(key);

                final Purchase.PurchasesResult resultAnswer = billingClient.queryPurchases("inapp");
                onPurchasesUpdated(resultAnswer.getResponseCode(), resultAnswer.getPurchasesList());
            }
        });
    }

    //Query skuDetails
    private void querySkuDetails(List<String> skuList, final Consumer<List<SkuDetails>> callback)
    {
        final SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, (response, list) ->
        {
            // Any non-zero code replaces the result with an empty list before the callback runs.
            if (response != 0)
            {
                Log.d("BillingManager", "bad response on querySkuDetailsAsync: " + response);
                list = new ArrayList<>();
            }
            callback.accept(list);
        });
    }

    //Purchase updated
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases)
    {
        // Each purchase is re-put under its token, so a repeat report overwrites the map entry but
        // still notifies the listener again.
        if (resultCode == 0)
        {
            Log.d("BillingManager", "onPurchasesUpdated: " + purchases.size());
            Log.d("BillingManager", "mPurchases: " + this.purchases.size());

            for (Purchase p  : purchases) handlePurchase(p);
        } else
            if (resultCode == 1) //USER_CANCELED
                Log.d("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            else Log.d("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + resultCode);
    }

    //Remove purchase
    public void removePurchase(final String token)
    {
        Log.d("BillingManager", "purchase removed: " + token);
        // Once removed, a token is no longer consumed by later updatePurchases calls.
        purchases.remove(token);
    }

    //Handle purchase - report it to the server
    private void handlePurchase(final Purchase purchase)
    {
        Log.d("BillingManager", "handlePurchase: " + purchase.getPurchaseToken());
        // The purchase is stored before the listener is notified, so a consumePurchase prompted by
        // that request can find it.
        purchases.put(purchase.getPurchaseToken(), purchase);

        // A purchase whose original JSON is {"orderId":"x"} is sent as
        // {"purchase":{"orderId":"x"}}.
        final String requestInfo = String.format("{\"purchase\":%s}", purchase.getOriginalJson());
        listener.onRequest("purchase_exists_request", requestInfo);
    }

    //Consume purchase
    public void consumePurchase(final String purchaseToken)
    {
        final Purchase purchase = purchases.get(purchaseToken);
        // An unknown token is only logged; no connection is started and the listener hears
        // nothing.
        if (purchase == null)
        {
            Log.d("BillingManager", "No purchase for the token: " + purchaseToken);
            return;
        }
        runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is notified whatever response code the consume returns.
                billingClient.consumeAsync(purchaseToken, (response, token) ->
                {
                    Log.d("BillingManager", "consume finished with code: " + response);
                    final String requestInfo = String.format("{\"purchase\":%s}", purchase.getOriginalJson());

                    listener.onRequest("purchase_consumed_request", requestInfo);
                });
            }
        });
    }

    //Run when billing client is ready
    private void runWhenReady(final Runnable callback) { runWhenConnected(callback, null); }

    //Run when billing client is connected
    private void runWhenConnected(final Runnable successCallback, final Runnable failCallback)
    {
        // When connected, the work runs synchronously on the caller's thread; otherwise it runs
        // later inside the setup callback.
        if (connected) successCallback.run();
        else

            this.billingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(int resultCode)
                {
                    Log.d("BillingManager", "Setup finished. Response code: " + resultCode);
                    if (resultCode == 0)
                    {
                        BillingManager.this.connected = true;
                        successCallback.run();
                    } else
                    {
                        // The null check covers runWhenReady, which passes no failure callback.
                        if (failCallback != null) failCallback.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() { BillingManager.this.connected = false; }
            });
    }

    //Billing manager destroy
    public void destroy()
    {
        Log.d("BillingManager", "Destroying the manager.");

        // The client is nulled only when it was ready; otherwise the reference is kept.
        if (billingClient != null && billingClient.isReady())
        {
            billingClient.endConnection();
            billingClient = null;
        }
    }


}
