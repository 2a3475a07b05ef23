/*
 * Routes taps on the main support list by the "type" string of the row at the tapped position in
 * displayItems. Types that start with the section, question or issue prefix open the matching
 * screen for the id in the row's "obj" map. The exact footer types expand their group in
 * HelpshiftActivity.
 */
package com.helpshift;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * A tap on the main list: a section, a question or an issue opens its screen; a footer expands its
 * group.
 */
public class MainListClickListener implements AdapterView.OnItemClickListener {
    private final HelpshiftActivity activity;

    public MainListClickListener(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap row = (HashMap) activity.displayItems.get(position);
        String type = (String) row.get("type");
        Object obj = row.get("obj");
        // Only a map obj yields an id. Any other obj leaves rowId null, and a map without "id"
        // gives the text "null".
        String rowId = obj instanceof HashMap ? String.valueOf(((HashMap) obj).get("id")) : null;
        // The prefix checks run before the footer checks, so a footer type must not start with one
        // of these prefixes. "footer-sections" starts with "footer", so it falls through to them.
        if (type.startsWith("sections")) {
            new Helpshift(activity).showSection(activity, rowId);
        } else if (type.startsWith("questions")) {
            new Helpshift(activity).showQuestion(activity, rowId);
        } else if (type.startsWith("issues") && rowId != null) {
            activity.startActivity(new Intent(activity, HSMessages.class).putExtra("issue_id", rowId));
        } else if (type.equals("footer-sections")) {
            activity.expandSections();
        } else if (type.equals("footer-questions")) {
            activity.expandQuestions();
        } else if (type.equals("footer-issues")) {
            activity.expandIssues();
        }
    }
}
