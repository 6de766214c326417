/*
 * Sends both kinds of request on one background thread, so they go out and finish in the order
 * made. Results are posted back to the main looper, where listeners and views may be touched.
 * Server requests go to server_url plus the name, and their reply is an array of events that
 * update the account and then reach ServerEvents. API requests go to api_url plus the name, and
 * every connected ApiClient gets the reply. A failed server request is only logged, while an API
 * request always answers, with an exception event on failure.
 */
package com.beldato.followerstar2.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beldato.followerstar2.ApiClient;
import com.beldato.followerstar2.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's transport: requests go out as HTTP POSTs on a background thread, replies come back on
 * the main thread.
 */
public class WebRequests {
    public interface RequestListener {
        void onRequest(String name, String args);
    }

    private final MainActivity activity;
    private final String serverUrl;
    private final String apiUrl;
    /**
     * One thread only, so a slow request delays every later one of both kinds.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebRequests(MainActivity activity) {
        this.activity = activity;
        // The URLs are joined to the request name by plain concatenation, so the configured values
        // must end where a name can follow.
        this.serverUrl = activity.getConfig().optString("server_url");
        this.apiUrl = activity.getConfig().optString("api_url");
    }

    /**
     * The server replies with a list of events. Each carries the coin balance, which is stored in the
     * account before the event reaches the ServerEvents listeners.
     */
    public void sendServerRequest(final String name, final String args) {
        executor.execute(() -> {
            try {
                // An empty or non-array reply throws JSONException here. Nothing is then
                // dispatched and the account keeps its balance.
                final JSONArray events = new JSONArray(post(serverUrl + name, args));
                mainHandler.post(() -> {
                    for (int i = 0; i < events.length(); ++i) {
                        JSONObject event = events.optJSONObject(i);
                        JSONObject data = event.optJSONObject("data");
                        // Every event sets the balance, so one without a coins field sets it to 0.
                        // The account is updated before dispatch so listeners read the new count.
                        // Each event must carry a data object, or this throws on the main thread.
                        activity.getAccount().setCoins(data.optInt("coins"));
                        ServerEvents.dispatch(event.optString("event"), data);
                    }
                });
            } catch (IOException | JSONException e) {
                Log.d("WebRequests", name + ": " + e);
            }
        });
    }

    /**
     * The API's reply reaches each connected ApiClient as request_response {requestName, args, body},
     * or as request_response_exception {requestName, args} when the call or its reply fails.
     */
    public void sendApiRequest(final String name, final String args) {
        executor.execute(() -> {
            final JSONObject message = new JSONObject();
            String event = "request_response";
            try {
                // The args must be a JSON object. A malformed string throws before args is put, so
                // the client gets a request_response_exception holding only requestName.
                message.put("requestName", name).put("args", new JSONObject(args));
                message.put("body", new JSONObject(post(apiUrl + name, args)));
            } catch (IOException | JSONException e) {
                Log.d("WebRequests", name + ": " + e);
                // When the POST fails, the message keeps requestName and args but has no body, so
                // clients must check the event name before reading body.
                event = "request_response_exception";
            }
            // An effectively final copy, so the lambda can capture the chosen event name.
            final String result = event;
            mainHandler.post(() -> {
                // Iterates over a copy so that a client may disconnect, or another connect, inside
                // onResponse without a ConcurrentModificationException.
                for (ApiClient client : new ArrayList<>(activity.getApiClients())) {
                    client.onResponse(result, message);
                }
            });
        });
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // getInputStream throws IOException for HTTP error statuses, so a 4xx or 5xx reply ends up
        // in the caller's catch.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter returns the whole body as one token. An empty body has no token,
            // and hasNext guards next(), which would otherwise throw NoSuchElementException.
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
