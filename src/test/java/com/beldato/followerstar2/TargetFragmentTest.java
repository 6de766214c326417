package com.beldato.followerstar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The follow screen, with replies from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TargetFragmentTest extends AppRunner {
    private View follow;

    /**
     * The button is looked up before the wait, and the wait lasts until the target picture is
     * visible, which marks that a target has loaded.
     */
    private void startOnTarget(JSONObject data) throws Exception {
        start(data);
        follow = activity.findViewById(R.id.target_follow);
        waitFor(() -> activity.findViewById(R.id.target_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void followEarnsCoinsThenShowsTheNextTarget() throws Exception {
        // The user's own id is queued too; only that exact id is filtered out.
        startOnTarget(data("{\"1\": 5, \"12\": 1}", "1", "12", "13"));
        assertTrue(sent("friendships_show_many {\"user_ids\": \"12\"}"));
        assertTrue(sent("user_info {\"user\":\"12\"}"));
        assertEquals("20", coinsShown());
        follow.performClick();
        // One follow moves the balance from 20 to 22. Waiting for the listener as well makes sure
        // the next target is ready before the requests below are checked.
        waitFor(() -> coinsShown().equals("22") && follow.hasOnClickListeners());
        assertTrue(sent("friendships_create {\"user_id\":\"12\"}"));
        assertTrue(sent("follow_request {\"targetID\": \"12\"}"));
    }

    @Test
    public void targetsThatArriveTogetherAreShownInTurn() throws Exception {
        // Both user_info replies come back before the first picture has loaded: no other test
        // loads this picture, so it is not in Picasso's memory cache yet.
        startOnTarget(new JSONObject(data("{\"2\": 1, \"3\": 1}", "1", "2", "3").toString().replace("teal", "purple")));
        follow.performClick();
        waitFor(() -> follow.hasOnClickListeners());
        follow.performClick();
        waitFor(() -> sent("follow_request {\"targetID\": \"3\"}") && sent("follow_request {\"targetID\": \"2\"}"));
        // The first tap must have followed 2 and the second 3, so the queue order holds even
        // though both targets came in together.
        assertTrue(server.getRequests().indexOf("friendships_create {\"user_id\":\"2\"}")
                < server.getRequests().indexOf("friendships_create {\"user_id\":\"3\"}"));
    }

    @Test
    public void aTapBeforeThePictureHasLoadedStillMovesOn() throws Exception {
        // Unlike startOnTarget, this waits only for the button to take taps and not for the
        // picture, so the tap can land while the picture is still loading.
        start(new JSONObject(data("{\"2\": 1}", "1", "2").toString().replace("teal", "orange")));
        follow = activity.findViewById(R.id.target_follow);
        waitFor(() -> follow.hasOnClickListeners());
        follow.performClick();
        // The picture arrives after the tap and before the follow's reply: Picasso's batch delay
        // passes on the clock first.
        Thread.sleep(500);
        // Advancing the shadow clock by 300 ms lets Picasso's delayed batch run, and the sleeps on
        // either side give its background threads time to act.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        Thread.sleep(500);
        // A second targets_follow_request shows the app asked for more targets after following 2,
        // so it moved on although the picture came late.
        waitFor(() -> count("targets_follow_request {}") == 2);
    }

    @Test
    public void skipShowsTheNextTarget() throws Exception {
        startOnTarget(data("{\"2\": 1}", "1", "2"));
        activity.findViewById(R.id.target_skip).performClick();
        // The listener is gone at once on skip, before any reply, so a second tap does nothing
        // until the next target is shown.
        assertFalse(follow.hasOnClickListeners());
        waitFor(() -> follow.hasOnClickListeners());
        assertTrue(sent("skip_follow_request {\"targetID\":\"2\"}"));
        // Skipping earns nothing: the balance stays at 20.
        assertEquals("20", coinsShown());
    }

    @Test
    public void exploreIsPagedWhenNothingIsQueued() throws Exception {
        // With nothing queued, the app falls back to the explore list, and its first page is asked
        // for with no max_id.
        startOnTarget(data("{}", "1", "2", "3"));
        assertTrue(sent("discover_explore_popular {}"));
        // A failed page asks for the next one.
        JSONObject failure = new JSONObject().put("requestName", "discover_explore_popular");
        activity.getApiClients().get(0).onResponse("request_response_exception", failure);
        waitFor(() -> sent("discover_explore_popular {\"max_id\":\"0\"}"));
    }

    @Test
    public void rateLimitOnlyShowsTheMessage() throws Exception {
        startOnTarget(data("{\"2\": 1}", "1", "2").put("follow_limit", 0));
        follow.performClick();
        waitFor(() -> follow.hasOnClickListeners());
        assertEquals(activity.getString(R.string.wait_few_minutes), ShadowToast.getTextOfLatestToast());
        assertFalse(sent("bad_target_request {\"targetID\": \"2\"}"));
    }

    @Test
    public void feedbackRequiredIsReported() throws Exception {
        // Marking 2 makes its follow fail with feedback_required and the URL /challenge/2/, which
        // the app must pass on in its report.
        startOnTarget(data("{\"2\": 1}", "1", "2").put("feedback_required", new org.json.JSONArray("[\"2\"]")));
        follow.performClick();
        waitFor(() -> sent("report_problem_like {\"feedback_url\":\"/challenge/2/\"}"));
        assertFalse(sent("bad_target_request {\"targetID\": \"2\"}"));
    }

    @Test
    public void badTargetsAreReported() throws Exception {
        // 9 is unknown to the API: it gets no friendship status.
        startOnTarget(data("{\"9\": 1, \"2\": 1}", "1", "2"));
        waitFor(() -> sent("bad_target_request {\"targetID\": \"9\"}"));
        ApiClient client = activity.getApiClients().get(0);
        JSONObject fail = new JSONObject().put("status", "fail").put("message", "Not authorized");
        client.onResponse("request_response", new JSONObject().put("requestName", "friendships_create")
                .put("args", new JSONObject().put("user_id", "7")).put("body", fail));
        client.onResponse("request_response", new JSONObject().put("requestName", "user_info")
                .put("args", new JSONObject().put("user", "8")).put("body", fail));
        waitFor(() -> sent("bad_target_request {\"targetID\": \"7\"}") && sent("bad_target_request {\"targetID\": \"8\"}"));
    }

    @Test
    public void adIsShownWhenTheServerAsks() throws Exception {
        startOnTarget(data("{\"2\": 1}", "1", "2").put("ad_every_follows", 1));
        follow.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
