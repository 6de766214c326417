/*
 * Base for the app tests. data builds the JSON that StandInServer serves, and start launches that
 * server on the configured port before running MainActivity through Robolectric. waitFor and
 * settle pump the main looper while WebRequests' thread makes real HTTP calls. The helpers read
 * the server's request log and the toolbar.
 */
package com.beldato.followerstar2;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Runs MainActivity as the user starts it, against the server stand-in on the address that
 * res/raw/config.json names.
 */
public abstract class AppRunner {
    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Small stand-in data: user 1 with 20 coins, the given queued targets and users. */
    protected JSONObject data(String targets, String... userIds) throws Exception {
        JSONArray users = new JSONArray();
        for (String id : userIds) {
            // Every user gets the same counts and picture, and only the biography names the id, as
            // in "bio of 2".
            users.put(new JSONObject().put("pk", id).put("profile_pic_url", serverUrl() + "pics/teal.png")
                    .put("follower_count", 12).put("following_count", 30).put("biography", "bio of " + id));
        }
        // With price_multiplier 2, SpentCoinsTest's 10-follower tier costs 20 coins, exactly the
        // starting balance.
        return new JSONObject().put("user_id", "1").put("coins", 20).put("coins_per_follow", 2)
                .put("price_multiplier", 2).put("ad_every_follows", 100).put("follow_limit", 50)
                .put("page_size", 1).put("sku_coins", new JSONObject().put("coins_100", 100))
                .put("targets", new JSONObject(targets)).put("feedback_required", new JSONArray())
                .put("users", users);
    }

    private String serverUrl() throws Exception {
        String config = new Scanner(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.config), "UTF-8").useDelimiter("\\A").next();
        // Keeps the scheme, host and port of server_url but sets the path to "/", so picture URLs
        // point at the server root.
        return Uri.parse(new JSONObject(config).getString("server_url")).buildUpon().path("/").toString();
    }

    protected MainActivity start(JSONObject data) throws Exception {
        // Started before the activity, so requests made during setup() find it listening.
        server = new StandInServer(data, Uri.parse(serverUrl()).getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Lets the main looper run, with replies from the stand-in, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each 100 ms of looper time plus 20 ms of real sleep. That gives the
        // background thread time to finish its HTTP calls and post replies.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets requests already made reach the stand-in and their replies come back. */
    protected void settle() throws InterruptedException {
        // The condition is false on its first 20 calls and true on the 21st. So exactly 20 rounds
        // always run, and this never times out.
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 20);
    }

    protected long count(String request) {
        // Counts exact entries of the request log, written as name, a space and the body, as in
        // "self_user_info {}".
        return server.getRequests().stream().filter(request::equals).count();
    }

    protected Fragment screen() {
        // Idling first runs pending fragment transactions, since commit() applies them
        // asynchronously.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected boolean sent(String request) {
        return server.getRequests().contains(request);
    }

    protected String coinsShown() {
        return ((TextView) activity.findViewById(R.id.toolbarMainCoinsCount)).getText().toString();
    }

    @After
    public void stopApp() {
        // The activity is torn down before the server, so its listeners are gone before requests
        // start failing.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }
}
