package com.fenriro.sdk.internal.gl;

import android.opengl.EGLContext;

import androidx.annotation.Nullable;

/**
 * Stand-in for the face-AR SDK's EGL context holder, part of the renderer stand-in (see README
 * "Stand-ins"). It opens no EGL context; the surfaces made on it are as plain.
 */
public class EglCore {
    public EglCore(@Nullable EGLContext sharedContext, int flags) {
    }

    public void release() {
    }
}
