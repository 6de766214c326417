/*
 * Checks buying coins end to end against StandInServer. A purchase already owned at start is
 * reported to the server, consumed and credited exactly once. A purchase that never completes
 * sends no purchase request and leaves the balance as it was.
 */
package com.beldato.followerstar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying coins through BillingManager, the billing stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppRunner {
    private static final String PURCHASE = "{\"productId\":\"coins_100\",\"purchaseToken\":\"t1\"}";

    @Test
    public void ownedPurchaseIsCreditedOnce() throws Exception {
        BillingClient.own(new Purchase(PURCHASE));
        start(data("{\"2\": 1}", "1", "2"));
        // 20 starting coins plus the 100 that sku_coins gives for coins_100 make 120.
        waitFor(() -> coinsShown().equals("120"));
        // Removed once credited: neither the store nor the manager hands it on again.
        activity.getBillingManager().updatePurchases();
        activity.getBillingManager().consumePurchase("t1");
        settle();
        // Each log entry embeds the purchase JSON as sent, so a second report or consume would
        // raise these counts to 2.
        assertEquals(1, count("purchase_exists_request {\"purchase\":" + PURCHASE + "}"));
        assertEquals(1, count("purchase_consumed_request {\"purchase\":" + PURCHASE + "}"));
        assertEquals("120", coinsShown());
    }

    @Test
    public void unpaidPurchaseSendsNothing() throws Exception {
        start(data("{\"2\": 1}", "1", "2"));
        waitFor(() -> coinsShown().equals("20"));
        activity.findViewById(R.id.navigation_shop).performClick();
        screen();
        LinearLayout shop = activity.findViewById(R.id.shop_list);
        assertEquals(2, shop.getChildCount());
        assertEquals("coins_100", ((Button) shop.getChildAt(0)).getText().toString());
        // The tap starts a purchase that is never paid, and t9 was never owned, so neither path
        // may reach the server.
        shop.getChildAt(0).performClick();
        activity.getBillingManager().consumePurchase("t9");
        settle();
        assertFalse(server.getRequests().stream().anyMatch(request -> request.startsWith("purchase_")));
        assertEquals("20", coinsShown());
    }
}
