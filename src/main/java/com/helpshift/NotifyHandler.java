/*
 * Reacts to the worker's notice. msg.arg1 carries the unread count but is not used: the handler
 * only calls loadIssues.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Message;

/**
 * The worker saw the agent's answer (msg.arg1: its unread count): the issue rows are refreshed.
 */
public class NotifyHandler extends Handler {
    private final HelpshiftActivity activity;

    public NotifyHandler(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.loadIssues();
    }
}
