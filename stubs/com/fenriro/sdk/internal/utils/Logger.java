package com.fenriro.sdk.internal.utils;

import android.util.Log;

/**
 * Stand-in for the face-AR SDK's logger (see README "Stand-ins").
 */
public final class Logger {
    private static final String TAG = "FenriroSdk";

    private Logger() {
    }

    public static void wtf(Throwable throwable) {
        Log.e(TAG, "wtf", throwable);
    }
}
