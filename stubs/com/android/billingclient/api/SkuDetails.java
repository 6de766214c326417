package com.android.billingclient.api;

/** Stand-in for a SKU's store details: the stand-in knows only the SKU id. */
public class SkuDetails {
    private final String sku;

    /**
     * Takes the bare SKU id, where the library's constructor parses a JSON text.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
