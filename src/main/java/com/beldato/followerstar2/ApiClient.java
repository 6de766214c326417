/*
 * Base for anything that wants API replies: connect adds the client to MainActivity's list,
 * WebRequests calls every listed client on the main thread, and disconnect takes it off again.
 */
package com.beldato.followerstar2;

import org.json.JSONObject;

/**
 * Receives the social network API's replies while connected: request_response {requestName, args,
 * body} or request_response_exception {requestName, args}.
 */
public abstract class ApiClient {
    private final MainActivity activity;

    public ApiClient(MainActivity activity) {
        this.activity = activity;
    }

    public abstract void onResponse(String event, JSONObject args);

    public void connect() {
        activity.getApiClients().add(this);
    }

    public void disconnect() {
        activity.getApiClients().remove(this);
    }
}
