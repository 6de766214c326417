/*
 * A static listener list shared by the whole process, to which WebRequests dispatches each server
 * event in registration order. CopyOnWriteArrayList lets a listener register or unregister during
 * a dispatch without breaking the loop. That dispatch still goes to the listeners present when it
 * began.
 */
package com.beldato.followerstar2.network;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event registry of the app's server connection: server events are handed to every registered
 * listener.
 */
public class ServerEvents {
    public interface Listener {
        void onServerEvent(String event, JSONObject data);
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void register(Listener listener) {
        listeners.add(listener);
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /** Hands a server event to every listener. */
    public static void dispatch(String event, JSONObject data) {
        for (Listener listener : listeners) listener.onServerEvent(event, data);
    }
}
