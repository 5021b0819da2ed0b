/*
 * Static helper that writes a display cutout mode into window layout params.
 */
package com.google.android.gms.ads.internal.util;

import android.view.WindowManager;

public final class DisplayCutoutModes {
    /**
     * Only sets the field. The params take effect after being applied to the window.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        // This field exists from API level 28; on older releases this line throws
        // NoSuchFieldError.
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
