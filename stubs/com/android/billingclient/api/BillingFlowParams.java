/*
 * Both setters drop their argument, so the built params carry no SKU or type, unlike the
 * library's.
 */
package com.android.billingclient.api;

/** Stand-in for the parameters of a purchase flow. */
public class BillingFlowParams {
    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
