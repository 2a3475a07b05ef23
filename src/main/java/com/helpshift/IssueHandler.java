/*
 * Last step of the refresh chain: it clears issuesLoading before loadIssues, so the rebuilt issue
 * rows no longer include the loading row.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Message;

/**
 * The issues are loaded: the loading row gives way to the issue rows.
 */
public class IssueHandler extends Handler {
    private final HelpshiftActivity activity;

    public IssueHandler(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.issuesLoading = false;
        activity.loadIssues();
    }
}
