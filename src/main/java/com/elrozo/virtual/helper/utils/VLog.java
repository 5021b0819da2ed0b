/*
 * Thin pass-throughs to android.util.Log, so the virtual space logs through one place.
 */
package com.elrozo.virtual.helper.utils;

import android.util.Log;

/**
 * The virtual space's log: android.util.Log under the callers' tags.
 */
public class VLog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(String tag, Throwable e) {
        // Logs the whole stack trace, causes included, as one error-level message.
        Log.e(tag, getStackTraceString(e));
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
