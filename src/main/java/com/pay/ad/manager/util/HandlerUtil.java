/*
 * Exposes one shared Handler bound to the main thread's Looper.
 */
package com.pay.ad.manager.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
}
