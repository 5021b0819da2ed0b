/*
 * Adapts the IBeauty interface onto a BeautyManager that each instance creates for itself rather
 * than the shared singleton. initialize must run first, because it builds the manager and its
 * effect player. Every other method forwards to that manager. configurePreview passes its
 * callbackType argument into the manager's rotation parameter.
 */
package com.elrozo.virtual.beauty.camera2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class BeautyImpl implements IBeauty {
    public static final String RENDER_JOINT_NAME = "AppRenderRenderJoint";

    public BeautyManager manager;

    @Override
    public Surface createSurface(Context context) {
        return manager.createSurface(context);
    }

    @Override
    public void configurePreview(Surface surface, int width, int height, int callbackType) {
        manager.startRender(surface, width, height, callbackType);

    }

    @Override
    public void setRenderCallback(Camera1RenderCallback callback, int callbackType) {
        manager.setRenderCallback(callback, callbackType);
    }

    @Override
    public void initialize(Context context) {
        manager = new BeautyManager();
        manager.initPlayer(context);

    }

    @Override
    public SurfaceTexture createSurfaceTexture() {

        // Returns whatever the manager gives, which in the shown manager is always null.
        return manager.getSurfaceTexture();
    }
}
