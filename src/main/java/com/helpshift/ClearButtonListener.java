/*
 * A click on the clear button hides the keyboard for the clicked view, then asks HelpshiftActivity
 * to reset its search state.
 */
package com.helpshift;

import android.view.View;

/**
 * The clear button ends the search.
 */
public class ClearButtonListener implements View.OnClickListener {
    private final HelpshiftActivity activity;

    public ClearButtonListener(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard(v);
        activity.resetSearch();
    }
}
