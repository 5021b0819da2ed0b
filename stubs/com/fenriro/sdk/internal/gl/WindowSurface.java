package com.fenriro.sdk.internal.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Stand-in for the face-AR SDK's window surface, part of the renderer stand-in (see README
 * "Stand-ins"): nothing is swapped to the window.
 */
public class WindowSurface {
    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
    }

    public WindowSurface(EglCore eglCore, Surface surface) {
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long nsecs) {
    }

    public void swapBuffers() {
    }

    public void release() {
    }
}
