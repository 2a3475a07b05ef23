/*
 * Focus enters search mode only once: the inSearchMode check keeps repeated focus events from
 * redoing the setup, and losing focus changes nothing here.
 */
package com.helpshift;

import android.view.View;

/**
 * Focusing the search box starts the search mode with all FAQs listed.
 */
public class SearchFocusListener implements View.OnFocusChangeListener {
    private final HelpshiftActivity activity;

    public SearchFocusListener(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus || activity.inSearchMode) return;
        activity.inSearchMode = true;
        activity.showSearchMode();
        activity.showAllSearchResults();
        activity.showKeyboard(v);
    }
}
