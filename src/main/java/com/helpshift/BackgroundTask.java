/*
 * Polls the support server on its own looper thread until the stored pending issue gets an answer.
 * run prepares the looper, posts a task that reschedules itself, and publishes the handler as
 * activity.workerHandler before looping. Each run reads the pending id from the store and fetches
 * the issues. It then either reports the unread count to notifyUpdateHandler or tries again after
 * POLL_INTERVAL.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The support screen's worker: a looper thread that polls the server while the store has a pending
 * issue. When the agent has answered it, the pending issue is cleared and the unread count goes to
 * the screen's notifyUpdateHandler.
 */
public class BackgroundTask implements Runnable {
    private static final long POLL_INTERVAL = 5000;
    private final HelpshiftActivity activity;

    public BackgroundTask(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A Handler needs a looper on its thread, so prepare must come before the Handler is made.
        // loop comes last because it does not return while the looper runs.
        Looper.prepare();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String pendingId = activity.issueStore.getPendingIssueId();
                // With no pending issue the task returns without rescheduling itself, so polling
                // stops here.
                if (TextUtils.isEmpty(pendingId)) return;
                try {
                    JSONArray issues = activity.supportManager.fetchIssues();
                    for (int i = 0; i < issues.length(); i++) {
                        JSONObject issue = issues.getJSONObject(i);
                        // Only an answered pending issue counts: the ids must match and
                        // newMessagesCnt must be above zero. Clearing the pending id first keeps
                        // later runs from reporting it again.
                        if (pendingId.equals(issue.getString("id")) && issue.optInt("newMessagesCnt") > 0) {
                            activity.issueStore.set("pendingIssueId", "");
                            activity.notifyUpdateHandler.obtainMessage(0, issue.optInt("newMessagesCnt"), 0).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.d("HelpShiftDebug", e.toString(), e);
                }
                // A failed fetch and a still unanswered issue both reach this line, so the check
                // repeats every 5000 milliseconds.
                handler.postDelayed(this, POLL_INTERVAL);
            }
        });
        activity.workerHandler = handler;
        Looper.loop();
    }
}
