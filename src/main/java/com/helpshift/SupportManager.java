/*
 * Connects the support screens to IssueStore and to the server. A screen registers its refresh and
 * data handlers. resume then sends the stored FAQs at once and starts refresh, whose thread stores
 * fresh FAQs, config and issues and reports to the refresh handler. pause unregisters both
 * handlers, so a late refresh reports to nobody. The static request does all HTTP for this class
 * and for the screens.
 */
package com.helpshift;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Joins the screens to the store and to the server at the installed domain.
 */
public class SupportManager {
    public final IssueStore issueStore;
    public final AppState appState = new AppState();
    private Handler refreshHandler;
    private Handler dataHandler;

    public SupportManager(Context context) {
        issueStore = new IssueStore(context);
        // Settings are reloaded from the store only while they are uninitialized, so screens
        // opened in a new process still know the domain and keys.
        if (!Settings.initialized) Settings.load(issueStore);
    }

    public void registerHandlers(Handler refreshHandler, Handler dataHandler) {
        this.refreshHandler = refreshHandler;
        this.dataHandler = dataHandler;
    }

    /**
     * With both handlers null, a refresh that is still running finds no handler and sends nothing.
     */
    public void pause() {
        registerHandlers(null, null);
    }

    /** Hands the stored FAQs to the data handler, then refreshes them from the server. */
    public void resume() {
        if (dataHandler != null) dataHandler.obtainMessage(0, issueStore.getFaqs()).sendToTarget();
        refresh();
    }

    /**
     * Stores the server's FAQs, config and issues, then tells the refresh handler: what 1 with the
     * FAQ sections when done, what 0 when it failed.
     */
    void refresh() {
        new Thread(() -> {
            int what = 1;
            try {
                // Each answer is stored as JSON text. The FAQs come first, so a failure on config
                // or issues still leaves the new FAQs stored.
                issueStore.set("faqs", request("GET", "/faqs", null));
                issueStore.set("metadata", request("GET", "/config", null));
                fetchIssues();
            } catch (IOException | JSONException e) {
                Log.d("HelpShiftDebug", e.toString(), e);
                what = 0;
            }
            // The field is read once into a local, so a pause between the check and the send
            // cannot make it null.
            Handler handler = refreshHandler;
            // The FAQs are read back from the store and sent even on failure, so the handler gets
            // the last stored sections either way.
            if (handler != null) handler.obtainMessage(what, issueStore.getFaqs()).sendToTarget();
        }).start();
    }

    /** Stores and returns the issues of the user that the identifier names. */
    JSONArray fetchIssues() throws IOException, JSONException {
        // URL-encoding keeps spaces or "&" inside one query value. An unset identifier becomes an
        // empty value.
        String identifier = URLEncoder.encode(issueStore.get("identifier"), "UTF-8");
        // The server must answer this path with a JSON array; anything else fails the cast.
        JSONArray issues = (JSONArray) request("GET", "/issues?identifier=" + identifier, null);
        issueStore.set("issues", issues);
        return issues;
    }

    /** Files an issue with the user's data; it becomes the pending issue. */
    JSONObject fileIssue(String description) throws IOException, JSONException {
        // Unset user fields are sent as empty strings, because store.get returns "" for missing
        // keys.
        JSONObject body = new JSONObject()
                .put("message", description)
                .put("name", issueStore.get("username"))
                .put("email", issueStore.get("email"))
                .put("identifier", issueStore.get("identifier"))
                .put("breadcrumbs", issueStore.getBreadCrumbs())
                .put("deviceToken", issueStore.get("deviceToken"))
                .put("sdkType", Settings.sdkType);
        JSONObject issue = (JSONObject) request("POST", "/issues", body);
        // The new issue is appended to the stored list at once, so counts and issue rows include
        // it before the next fetch.
        issueStore.set("issues", issueStore.getIssues().put(issue));
        // This is the id that BackgroundTask polls for. A reply without "id" throws here, after
        // the issue was already appended.
        issueStore.set("pendingIssueId", issue.getString("id"));
        return issue;
    }

    /** All FAQ questions, in section order. */
    public ArrayList<JSONObject> getAllFaqs() {
        ArrayList<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray sections = issueStore.getFaqs();
        for (int i = 0; i < sections.length(); i++) {
            // Sections without a "faqs" array are skipped. For example, sections with 2, none and
            // 3 questions give 5 questions in that order.
            JSONArray faqs = sections.optJSONObject(i).optJSONArray("faqs");
            for (int j = 0; faqs != null && j < faqs.length(); j++) all.add(faqs.optJSONObject(j));
        }
        return all;
    }

    /** The questions whose title or body holds the query, ignoring case. */
    public ArrayList<JSONObject> search(String query) {
        // Both sides are lowercased, so "Pay" matches a title of "payment issues". A question
        // counts once even when both title and body match.
        String needle = query.toLowerCase();
        ArrayList<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject faq : getAllFaqs()) {
            if (faq.optString("title").toLowerCase().contains(needle)
                    || faq.optString("body").toLowerCase().contains(needle)) found.add(faq);
        }
        return found;
    }

    /**
     * Calls the server at the installed domain with the API key and app id; a domain without a
     * scheme is reached over https. Gives back the JSON answer, or throws for any status but 200.
     */
    static Object request(String method, String path, Object body) throws IOException, JSONException {
        String base = Settings.domain.contains("://") ? Settings.domain : "https://" + Settings.domain;
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-HS-Api-Key", Settings.apiKey);
        connection.setRequestProperty("X-HS-App-Id", Settings.appId);
        if (body != null) {
            // Output is enabled only when there is a body, so calls with a null body send none.
            // The body goes out as the UTF-8 text of its toString.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any other status, other 2xx codes included, throws an IOException naming the method,
        // path and status, which callers log as a failed call.
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + path + ": " + connection.getResponseCode());
        }
        byte[] answer = connection.getInputStream().readAllBytes();
        // The whole answer is decoded as UTF-8 and parsed with nextValue. The result is whatever
        // JSON value the server sent, and callers cast it to a JSONObject or a JSONArray.
        return new JSONTokener(new String(answer, StandardCharsets.UTF_8)).nextValue();
    }
}
