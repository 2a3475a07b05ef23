/*
 * Maps a tapped position to its row in searchResults and opens the question whose id is in that
 * row's "obj" map.
 */
package com.helpshift;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * A tap on a search result opens its question.
 */
public class SearchListClickListener implements AdapterView.OnItemClickListener {
    private final HelpshiftActivity activity;

    public SearchListClickListener(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap row = (HashMap) activity.searchResults.get(position);
        // Only rows of type "search" open a question; taps on other row types are ignored.
        if ("search".equals(row.get("type"))) {
            String questionId = (String) ((HashMap) row.get("obj")).get("id");
            new Helpshift(activity).showQuestion(activity, questionId);
        }
    }
}
