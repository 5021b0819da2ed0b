/*
 * API-level checks that gate what the virtual space turns on at runtime.
 */
package com.elrozo.virtual.helper.compat;

import android.os.Build;

public class BuildCompat {

    /**
     * The virtual space runs on the versions the app installs on (Android 6.0 and later).
     */
    public static boolean isPlatformSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Apps run under a seccomp filter from Android 8.0.
     */
    public static boolean isSeccompSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True from API 33 (Android 13, Tiramisu) onward.
     */
    public static boolean isTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
