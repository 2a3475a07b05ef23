/*
 * Forwards the stored FAQ sections that SupportManager.resume sends on to faqUpdateHandler. It
 * sets issuesLoading first, so the rebuilt list includes the loading row while the server refresh
 * runs.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Message;

/**
 * The stored data is ready (msg.obj: the FAQ sections): show it, with the loading row until the
 * server's issues are in.
 */
public class DataHandler extends Handler {
    private final HelpshiftActivity activity;

    public DataHandler(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.issuesLoading = true;
        activity.faqUpdateHandler.obtainMessage(0, msg.obj).sendToTarget();
    }
}
