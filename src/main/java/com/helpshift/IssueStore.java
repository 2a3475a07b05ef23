/*
 * Wraps one private SharedPreferences file, "HSJsonData", in which every value is a string. JSON
 * values are written with String.valueOf and parsed again by the typed getters, which fall back to
 * "[]" or "{}" for missing keys.
 */
package com.helpshift;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the device remembers: the install settings, the user's data, the FAQs, the app config
 * (metadata), the user's issues and the issue that waits for an answer.
 */
public class IssueStore {
    private final SharedPreferences prefs;

    IssueStore(Context context) {
        prefs = context.getSharedPreferences("HSJsonData", Context.MODE_PRIVATE);
    }

    String get(String key) {
        // A missing key reads as an empty string, which the pending-issue check treats as unset.
        return prefs.getString(key, "");
    }

    void set(String key, Object value) {
        // commit writes synchronously, so the next get on any thread sees the value. A null value
        // is stored as the text "null".
        prefs.edit().putString(key, String.valueOf(value)).commit();
    }

    void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) editor.remove(key);
        editor.commit();
    }

    public JSONArray getIssues() throws JSONException {
        // These getters throw JSONException when the stored text is not valid JSON, and the caller
        // decides what to do with it.
        return new JSONArray(prefs.getString("issues", "[]"));
    }

    public JSONObject getMetadata() throws JSONException {
        return new JSONObject(prefs.getString("metadata", "{}"));
    }

    public String getPendingIssueId() {
        return get("pendingIssueId");
    }

    JSONArray getBreadCrumbs() throws JSONException {
        return new JSONArray(prefs.getString("breadCrumbs", "[]"));
    }

    /**
     * Unlike the other getters, a corrupt FAQ string gives an empty array instead of throwing, so
     * the screens just show no FAQs.
     */
    JSONArray getFaqs() {
        try {
            return new JSONArray(prefs.getString("faqs", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
