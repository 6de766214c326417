package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the listener of purchase updates. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
