/*
 * Passes the query string in msg.obj to runSearch on this handler's thread instead of running it
 * inside the text watcher.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a search for the typed text in msg.obj.
 */
public class SearchHandler extends Handler {
    private final HelpshiftActivity activity;

    public SearchHandler(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.runSearch((String) msg.obj);
    }
}
