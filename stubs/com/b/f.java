package com.b;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the event registry of the app's server connection: server events are handed to
 * every registered listener.
 */
public class f {
    public interface a_2 {
        void a(String event, JSONObject data);
    }

    private static final List<a_2> listeners = new CopyOnWriteArrayList<>();

    /** Registers a listener. */
    public static void a(a_2 listener) {
        listeners.add(listener);
    }

    /** Unregisters a listener. */
    public static void b(a_2 listener) {
        listeners.remove(listener);
    }

    /** Hands a server event to every listener. */
    public static void c(String event, JSONObject data) {
        for (a_2 listener : listeners) listener.a(event, data);
    }
}
