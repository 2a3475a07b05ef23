/*
 * Only afterTextChanged acts; the other two callbacks are empty. Outside search mode, edits are
 * ignored. Otherwise the trimmed text toggles the clear button, and then either lists all FAQs at
 * once or posts the query to searchUpdateHandler.
 */
package com.helpshift;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing in search mode searches for the text; an empty box shows all FAQs again.
 */
public class SearchTextWatcher implements TextWatcher {
    private final HelpshiftActivity activity;

    public SearchTextWatcher(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!activity.inSearchMode) return;
        // Trimming makes whitespace-only text count as empty: "  " shows all FAQs and hides the
        // clear button.
        String query = s.toString().trim();
        activity.searchClearButton.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
        if (query.isEmpty()) {
            activity.showAllSearchResults();
        } else {
            activity.searchUpdateHandler.obtainMessage(0, query).sendToTarget();
        }
    }
}
