/*
 * Writes throwables to the Android log under one tag: log as a warning, and the other two as
 * errors with different messages.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "VVPortal";

    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "exception", t);
    }
}
