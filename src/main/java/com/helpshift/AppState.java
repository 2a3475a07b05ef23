/*
 * Holds one static flag, set by HSActivity and read by Helpshift.isForeground.
 */
package com.helpshift;

/**
 * Whether one of the support screens is resumed; HSActivity keeps it.
 */
public class AppState {
    static boolean foreground = false;
}
