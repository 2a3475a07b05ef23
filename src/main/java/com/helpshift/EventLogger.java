/*
 * Collects support-screen events in one shared JSONArray and sends the whole batch on a new thread
 * each time an event is logged. logEvent and keep are both static synchronized, so swapping out
 * pending and re-queuing a failed batch never interleave.
 */
package com.helpshift;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events of the support screens ("t": a screen was shown, "s": a search query) and sends
 * them to the server; the ones that could not be sent go with the next event.
 */
public class EventLogger {
    private static JSONArray pending = new JSONArray();

    public static void logEvent(String type) {
        logEvent(type, null);
    }

    public static synchronized void logEvent(String type, JSONObject data) {
        try {
            pending.put(new JSONObject().put("t", type).put("d", data).put("ts", System.currentTimeMillis()));
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        // The batch is swapped out under the lock, so events logged while it is being sent start a
        // fresh array.
        final JSONArray events = pending;
        pending = new JSONArray();
        new Thread(() -> {
            try {
                SupportManager.request("POST", "/events", events);
            } catch (Exception e) {
                Log.d("HelpShiftDebug", e.toString(), e);
                // A failed batch is appended back to pending, after any newer events, so it goes
                // out with the next logEvent call.
                keep(events);
            }
        }).start();
    }

    private static synchronized void keep(JSONArray events) {
        for (int i = 0; i < events.length(); i++) pending.put(events.opt(i));
    }
}
