/*
 * Receives the result of SupportManager.refresh. The FAQ rows are rebuilt only when the refresh
 * succeeded. issueUpdateHandler always runs, so the loading row is cleared even after a failed
 * refresh.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Message;

/**
 * The server refresh is over: on success (what 1, msg.obj the FAQ sections) the fresh FAQs are
 * shown; either way the issues are loaded from the store.
 */
public class RefreshHandler extends Handler {
    private final HelpshiftActivity activity;

    public RefreshHandler(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) activity.faqUpdateHandler.obtainMessage(0, msg.obj).sendToTarget();
        activity.issueUpdateHandler.sendEmptyMessage(0);
    }
}
