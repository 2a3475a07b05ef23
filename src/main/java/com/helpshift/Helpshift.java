/*
 * Public entry point that the host app calls. Every instance builds its own SupportManager and
 * uses that manager's IssueStore, so state lives in the shared preferences and in the static
 * Settings, not in the object. The screen methods only start activities with extras. The user-data
 * setters write to the store, where fileIssue reads them later. The notification counts either sum
 * the stored issues or fetch fresh ones on a worker thread.
 */
package com.helpshift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app calls: install, the support screens, the user's data and the unread counts.
 */
public class Helpshift {
    private final Context context;
    private final SupportManager supportManager;
    private final IssueStore store;

    public Helpshift(Context context) {
        this.context = context;
        // Creating a SupportManager also loads Settings from the store when they are not
        // initialized yet.
        supportManager = new SupportManager(context);
        store = supportManager.issueStore;
    }

    /** Keeps the keys and the SDK type, then fetches the FAQs and the app config. */
    public void install(Activity activity, String apiKey, String domain, String appId, HashMap config) {
        store.set("apiKey", apiKey);
        store.set("domain", domain);
        store.set("appId", appId);
        // config must not be null here. A missing sdkType entry is stored as the text "null",
        // because set uses String.valueOf.
        store.set("sdkType", config.get("sdkType"));
        // load runs after the four keys are written, so request uses the new domain and keys at
        // once, even when Settings had been loaded before.
        Settings.load(store);
        // No handlers are registered on this SupportManager, so refresh only stores FAQs, config
        // and issues, and nothing is told when it ends.
        supportManager.refresh();
    }

    public void showSupport(Activity activity) {
        showSupport(activity, null);
    }

    public void showSupport(Activity activity, HashMap config) {
        activity.startActivity(screen(activity, HelpshiftActivity.class, config));
    }

    public void showFaqs(Activity activity) {
        // FAQs and inbox both open the same main support screen that showSupport opens.
        showSupport(activity, null);
    }

    public void showFaqs(Activity activity, HashMap config) {
        showSupport(activity, config);
    }

    public void showInbox(Activity activity) {
        showSupport(activity, null);
    }

    public void showSection(Activity activity, String sectionId) {
        activity.startActivity(new Intent(activity, HSSection.class).putExtra("sectionId", sectionId));
    }

    public void showQuestion(Activity activity, String questionId) {
        activity.startActivity(new Intent(activity, HSQuestion.class).putExtra("questionId", questionId));
    }

    public void showReportIssue(Activity activity) {
        showReportIssue(activity, null);
    }

    public void showReportIssue(Activity activity, HashMap config) {
        activity.startActivity(screen(activity, HSAddIssue.class, config));
    }

    /** Opens the conversation of the issue that the intent's "issue_id" names. */
    public void showSupportOnPush(Intent intent) {
        // The push intent is reused as it is, so its extras, including "issue_id", reach
        // HSMessages.
        context.startActivity(intent.setClass(context, HSMessages.class));
    }

    /** The screen's intent, with the config's flags as extras (false when not given). */
    private static Intent screen(Activity activity, Class<?> screen, HashMap config) {
        Intent intent = new Intent(activity, screen);
        for (String flag : new String[] {"showConvOnReportIssue", "showInFullScreen"}) {
            // parseBoolean ignores case, so a Boolean true or the text "true" gives true. Any
            // other value, a missing key or a null config gives false.
            intent.putExtra(flag, config != null && Boolean.parseBoolean(String.valueOf(config.get(flag))));
        }
        return intent;
    }

    public void setUsername(String username) {
        store.set("username", username);
    }

    public void setEmail(String email) {
        store.set("email", email);
    }

    public void setDeviceIdentifier(String identifier) {
        store.set("identifier", identifier);
    }

    /** Keeps the token and sends it to the server. */
    public void setDeviceToken(String token) {
        store.set("deviceToken", token);
        // The token is stored before the send, and a failed send is only logged, so the stored
        // token stays either way.
        new Thread(() -> {
            try {
                SupportManager.request("POST", "/devices", new JSONObject()
                        .put("token", token).put("identifier", store.get("identifier")));
            } catch (Exception e) {
                Log.d("HelpShiftDebug", e.toString(), e);
            }
        }).start();
    }

    public void leaveBreadCrumb(String breadCrumb) {
        try {
            // Reads the stored array, appends the crumb and writes the whole array back as JSON
            // text.
            store.set("breadCrumbs", store.getBreadCrumbs().put(breadCrumb));
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
    }

    public void clearBreadCrumbs() {
        store.remove("breadCrumbs");
    }

    public void clearUserData() {
        // Dropping issues and pendingIssueId makes the stored count 0 and leaves the worker with
        // no pending issue. The install keys, device token and FAQs stay.
        store.remove("username", "email", "identifier", "breadCrumbs", "issues", "pendingIssueId");
    }

    public boolean isForeground() {
        return AppState.foreground;
    }

    /** Unread agent messages over the stored issues. */
    public Integer getNotificationCount() {
        try {
            return unread(store.getIssues());
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
            // A corrupt stored issues string counts as zero instead of reaching the caller as an
            // exception.
            return 0;
        }
    }

    /**
     * Fetches the issues from the server, then sends their unread count to success as a Bundle
     * with "value"; a failure sends an empty message to failure.
     */
    public void getNotificationCount(Handler success, Handler failure) {
        new Thread(() -> {
            try {
                Bundle bundle = new Bundle();
                // fetchIssues also stores the list it fetched, so the no-argument
                // getNotificationCount reflects it afterwards.
                bundle.putInt("value", unread(supportManager.fetchIssues()));
                success.obtainMessage(0, bundle).sendToTarget();
            } catch (Exception e) {
                Log.d("HelpShiftDebug", e.toString(), e);
                failure.sendEmptyMessage(0);
            }
        }).start();
    }

    private static int unread(JSONArray issues) {
        int count = 0;
        // A missing newMessagesCnt counts as 0. For example, counts of 2, none and 3 give 5.
        for (int i = 0; i < issues.length(); i++) count += issues.optJSONObject(i).optInt("newMessagesCnt", 0);
        return count;
    }
}
