/*
 * The contract a beauty renderer offers the camera hooks. It supplies the surface the camera draws
 * into, is told the app's preview surface and its size, and takes the Camera1 render callback.
 * callbackType is passed through as given.
 */
package com.elrozo.virtual.beauty.camera2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * The beauty filter as the camera hooks see it: initialize once, give the camera the surface to
 * fill, then start rendering for the app's preview surface.
 */
public interface IBeauty {
    void initialize(Context context);

    /** The surface the camera is to send its frames to instead of the app's. */
    Surface createSurface(Context context);

    void configurePreview(Surface surface, int width, int height, int callbackType);

    void setRenderCallback(Camera1RenderCallback callback, int callbackType);

    SurfaceTexture createSurfaceTexture();
}
