/*
 * Holds a single shared Handler bound to the main thread's looper.
 */
package com.welnovo.beautymaster.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
}
