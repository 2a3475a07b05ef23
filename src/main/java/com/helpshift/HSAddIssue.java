/*
 * Report form screen. The submit button trims the description, rejects an empty one with an inline
 * error, and otherwise files it through SupportManager.fileIssue on a background thread. On
 * success, filed runs on the UI thread: it may open the new issue's conversation, then finishes
 * with RESULT_OK. A failure only shows a network toast and leaves the form open with its text.
 */
package com.helpshift;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import unnamed.ResourceHelper;

/**
 * The report form: a description files an issue, which becomes the pending issue. The screen then
 * answers RESULT_OK with callFinish, after opening the conversation when showConvOnReportIssue is
 * set. An empty description is refused.
 */
public class HSAddIssue extends HSActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "hs_add_issue"));
        final SupportManager supportManager = new SupportManager(this);
        final EditText issueDetail = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_issueDetail"));
        findViewById(ResourceHelper.getIdentifier(this, "id", "hs_submitIssueBtn")).setOnClickListener(v -> {
            final String description = issueDetail.getText().toString().trim();
            if (description.isEmpty()) {
                issueDetail.setError(ResourceHelper.getString(this, "hs_invalid_description_error"));
                return;
            }
            // Filing does network I/O, so it runs off the UI thread. Both outcomes return through
            // runOnUiThread because views may only be touched there.
            new Thread(() -> {
                try {
                    JSONObject issue = supportManager.fileIssue(description);
                    runOnUiThread(() -> filed(issue.optString("id")));
                } catch (Exception e) {
                    Log.d("HelpShiftDebug", e.toString(), e);
                    runOnUiThread(() -> Toast.makeText(this,
                            ResourceHelper.getString(this, "hs_network_unavailable_msg"), Toast.LENGTH_LONG).show());
                }
            }).start();
        });
    }

    private void filed(String issueId) {
        // The conversation is started before finish, so it opens on top while this form closes.
        if (getIntent().getBooleanExtra("showConvOnReportIssue", false)) {
            startActivity(new Intent(this, HSMessages.class).putExtra("issue_id", issueId));
        }
        // The result carries callFinish, so the screen that started this form with
        // startActivityForResult learns that an issue was filed.
        setResult(RESULT_OK, new Intent().putExtra("callFinish", true));
        finish();
    }
}
