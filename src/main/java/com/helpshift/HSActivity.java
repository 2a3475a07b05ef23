/*
 * Every support screen extends this class, so AppState.foreground is true while one of them sits
 * between onResume and onPause.
 */
package com.helpshift;

import android.app.Activity;

/**
 * The base of every support screen: it tells AppState whether a support screen is in front.
 */
public class HSActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        AppState.foreground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.foreground = false;
    }
}
