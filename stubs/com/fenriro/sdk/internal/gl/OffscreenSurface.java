package com.fenriro.sdk.internal.gl;

/**
 * Stand-in for the face-AR SDK's pbuffer surface, part of the renderer stand-in (see README
 * "Stand-ins").
 */
public class OffscreenSurface {
    public OffscreenSurface(EglCore eglCore, int width, int height) {
    }

    public void makeCurrent() {
    }

    public void release() {
    }
}
