/*
 * Starts HSAddIssue with the activity's reportRequestCode and passes convOnReportIssue as the
 * showConvOnReportIssue extra. That extra tells the form whether to open the new conversation
 * after filing.
 */
package com.helpshift;

import android.content.Intent;
import android.view.View;

/**
 * The search footer: opens the report screen, whose answer comes back to onActivityResult.
 */
public class ResultClickListener implements View.OnClickListener {
    private final HelpshiftActivity activity;

    public ResultClickListener(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HSAddIssue.class);
        intent.putExtra("showConvOnReportIssue", activity.convOnReportIssue);
        activity.startActivityForResult(intent, activity.reportRequestCode);
    }
}
