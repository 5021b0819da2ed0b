/*
 * Holds one process-wide instance whose public activity field the camera hooks read and write. The
 * field is null until a hook sets it.
 */
package com.elrozo.virtual.beauty.camera2;

import android.app.Activity;

/**
 * What the camera hooks share: the activity of the hosted app that has the camera open.
 */
public class HookCamera {
    private static final HookCamera INSTANCE = new HookCamera();

    public static HookCamera getInstance() {
        return INSTANCE;
    }

    public Activity activity = null;
}
