/*
 * Returning false leaves the touch unconsumed, so scrolling and item taps on the results still
 * work. The keyboard is hidden on every touch event, not only the first.
 */
package com.helpshift;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the search results hides the keyboard; the touch goes on to the list.
 */
public class SearchTouchListener implements View.OnTouchListener {
    private final HelpshiftActivity activity;

    public SearchTouchListener(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideKeyboard(v);
        return false;
    }
}
