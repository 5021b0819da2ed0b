/*
 * A Handler on the render thread's looper that turns calls from other threads into posted tasks on
 * CameraRenderSurfaceTexture. Tasks run one at a time in the order posted, so the thread's GL
 * state is only touched on that thread.
 */
package com.fenriro.offscreen.app.render;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Runs each request on the camera render thread, in the order sent. Made on that thread.
 */
public class CameraRenderHandler extends Handler {
    @NonNull
    private final CameraRenderSurfaceTexture thread;

    CameraRenderHandler(@NonNull CameraRenderSurfaceTexture thread) {
        // Binds to the looper of the thread that builds the handler, which is why it must be made
        // on the render thread after its looper is prepared.
        super(Looper.myLooper());
        this.thread = thread;
    }

    public void sendSurfaceCreated() {
        // The handle* methods run later on the render thread, never inside the sender's call.
        post(thread::handleSurfaceCreated);
    }

    public void sendSurfaceChanged(int width, int height) {
        post(() -> thread.handleSurfaceChanged(width, height));
    }

    public void sendDrawFrame() {
        post(thread::handleDrawFrame);
    }

    public void sendSurfaceDestroyed() {
        post(thread::handleSurfaceDestroyed);
    }

    /** Ends the thread after the requests already sent. */
    public void sendShutdown() {
        // Quitting is itself a posted task, so requests queued earlier still run. Anything posted
        // after it is dropped once the looper stops.
        post(() -> getLooper().quit());
    }
}
