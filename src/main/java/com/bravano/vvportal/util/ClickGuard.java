package com.bravano.vvportal.util;

import android.os.SystemClock;

/** Drops a click that follows the previous accepted one too closely (double taps). */
public class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;

    /**
     * Starting one interval back lets the very first click through even at clock time 0.
     */
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /** True when the last accepted click was less than MIN_INTERVAL_MS ago; else records this one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected click does not move the mark. For example, after an accepted click at 1000,
        // one at 1400 is dropped and one at 1500 is accepted.
        if (now >= lastClickTime && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        // A reading earlier than the mark is also accepted and becomes the new mark.
        lastClickTime = now;
        return false;
    }
}
