/*
 * Conversation screen for one issue, whose id comes from the "issue_id" extra. Both the message
 * load and replies go straight to the server through SupportManager.request on worker threads.
 * onResume reloads every message body each time the screen comes to the front, replacing the
 * adapter contents. A sent reply is appended from the message the server returns, and then the
 * input is cleared.
 */
package com.helpshift;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResourceHelper;

/**
 * The conversation of the issue in "issue_id": its messages, read on opening, and a reply box.
 */
public class HSMessages extends HSActivity {
    private String issueId;
    private ArrayAdapter<String> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "hs_messages"));
        new SupportManager(this); // loads the install settings if they are not loaded yet
        issueId = getIntent().getStringExtra("issue_id");
        messages = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(ResourceHelper.getIdentifier(this, "id", "hs_messagesList"))).setAdapter(messages);
        final EditText messageText = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_messageText"));
        findViewById(ResourceHelper.getIdentifier(this, "id", "hs_sendMessageBtn")).setOnClickListener(v -> {
            final String reply = messageText.getText().toString().trim();
            // Blank or whitespace-only replies are dropped without any feedback.
            if (reply.isEmpty()) return;
            new Thread(() -> {
                try {
                    JSONObject sent = (JSONObject) SupportManager.request("POST",
                            "/issues/" + issueId + "/messages", new JSONObject().put("body", reply));
                    runOnUiThread(() -> {
                        // The shown text is the body the server returned, not the typed text. The
                        // box is cleared only after the post succeeded, so a failed send keeps the
                        // draft.
                        messages.add(sent.optString("body"));
                        messageText.setText("");
                    });
                } catch (Exception e) {
                    Log.d("HelpShiftDebug", e.toString(), e);
                }
            }).start();
        });
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up agent replies that arrived while another screen was
        // in front.
        super.onResume();
        new Thread(() -> {
            try {
                JSONArray list = (JSONArray) SupportManager.request("GET", "/issues/" + issueId + "/messages", null);
                runOnUiThread(() -> {
                    // clear followed by add replaces the whole list, so replies already appended
                    // are not shown twice.
                    messages.clear();
                    for (int i = 0; i < list.length(); i++) messages.add(list.optJSONObject(i).optString("body"));
                });
            } catch (Exception e) {
                Log.d("HelpShiftDebug", e.toString(), e);
            }
        }).start();
    }
}
