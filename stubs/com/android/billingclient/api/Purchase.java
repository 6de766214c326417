/*
 * Only the token is read from the JSON. The library's constructor also takes the signature, which
 * this stub has no parameter for.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Stand-in for a purchase, read from its JSON text (productId, purchaseToken). */
public class Purchase {
    private final String originalJson;
    private final String purchaseToken;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.purchaseToken = new JSONObject(originalJson).getString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
