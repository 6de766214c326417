/*
 * Runs the spend screen against StandInServer. User 1's profile fills in from the self_user_info
 * reply, and a failed reply makes the screen ask again. A spending tier orders followers when the
 * balance covers its price, and opens the coin shop when it does not.
 */
package com.beldato.followerstar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldato.followerstar2.billing.ShopFragment;
import com.beldato.followerstar2.network.ServerEvents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The own profile and spending coins, on navigation entry 1. */
@RunWith(RobolectricTestRunner.class)
public class SpentCoinsTest extends AppRunner {
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsCountsBiographyAndPicture() throws Exception {
        start(data("{}", "1", "2"));
        activity.findViewById(R.id.navigation_spend).performClick();
        waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals("12", text(R.id.followerCountText));
        assertEquals("30", text(R.id.followingCountText));
        assertEquals("bio of 1", text(R.id.descriptionText));
        waitFor(() -> ((ImageView) activity.findViewById(R.id.profileImage)).getDrawable() != null);
        // A failed request asks again.
        long asked = count("self_user_info {}");
        // Hands the first connected ApiClient a failed self_user_info reply, the way WebRequests
        // would deliver one.
        activity.getApiClients().get(0).onResponse("request_response_exception",
                new JSONObject().put("requestName", "self_user_info"));
        waitFor(() -> count("self_user_info {}") > asked);
    }

    @Test
    public void spendingNeedsEnoughCoins() throws Exception {
        start(data("{\"2\": 1}", "1", "2"));
        waitFor(() -> coinsShown().equals("20"));
        activity.findViewById(R.id.navigation_spend).performClick();
        screen();
        LinearLayout tiers = activity.findViewById(R.id.buy_target_layout);
        assertEquals(3, tiers.getChildCount());
        // 10 followers at 2 coins each: 20 coins, just enough.
        tiers.getChildAt(0).performClick();
        // The server's reply event carries the new balance of 0, which WebRequests stores before
        // the toolbar is told.
        waitFor(() -> coinsShown().equals("0"));
        assertTrue(sent("get_followers_request {\"count\":10}"));
        assertEquals("Ordered 10 followers for 20 coins.", ShadowToast.getTextOfLatestToast());
        // An empty message shows nothing.
        ShadowToast.reset();
        // Dispatched directly without the server: a response with no message must not show a
        // toast.
        ServerEvents.dispatch("get_followers_response", new JSONObject());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Too few coins: nothing is sent and the coin shop opens.
        tiers.getChildAt(1).performClick();
        assertTrue(screen() instanceof ShopFragment);
        // Gives any request that was wrongly sent time to reach the server log before the check.
        settle();
        assertFalse(sent("get_followers_request {\"count\":50}"));
    }
}
