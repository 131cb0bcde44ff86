package com.raldalix.common.utils;

import android.util.Log;

/**
 * Logs a Throwable with its stack trace and never throws. The trace also goes to the persisted
 * log file of LogUtils.
 */
public class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    public static void log(Throwable t) {
        log(t, TAG);
    }

    public static void log(Throwable t, String tag) {
        try {
            String trace = Log.getStackTraceString(t);
            Log.e(tag, trace);
            LogUtils.writeFile("E", tag, trace);
        } catch (Throwable ignored) {
            // logging must never fail the caller
        }
    }
}
