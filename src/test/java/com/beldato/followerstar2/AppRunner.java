package com.beldato.followerstar2;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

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

    protected MainActivity start(JSONObject data) throws Exception {
        String config = new Scanner(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.config), "UTF-8").useDelimiter("\\A").next();
        server = new StandInServer(data, Uri.parse(new JSONObject(config).getString("server_url")).getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Lets the main looper run, with replies from the stand-in, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @After
    public void stopApp() {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }
}
