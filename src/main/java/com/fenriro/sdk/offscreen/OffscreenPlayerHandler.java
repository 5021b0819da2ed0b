/*
 * Moves the offscreen player's work onto its own thread. Each send method wraps one call to the
 * matching handle method of OffscreenPlayerThread in a Runnable posted to that thread's looper.
 * Callers on any thread return at once, and the handle methods run only on the player thread, one
 * at a time, in posting order.
 */
package com.fenriro.sdk.offscreen;

import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


/**
 * Runs each request on the player thread, in the order sent. Made on that thread, by its
 * constructHandler.
 */
class OffscreenPlayerHandler extends Handler {
    @NonNull
    private final OffscreenPlayerThread thread;

    OffscreenPlayerHandler(@NonNull OffscreenPlayerThread thread) {
        // Looper.myLooper() is the calling thread's looper; a handler built on any other thread
        // would run the requests there instead.
        super(Looper.myLooper());
        this.thread = thread;
    }

    void sendLoadEffect(@NonNull String path) {
        post(() -> thread.handleLoadEffect(path));
    }

    void sendUnloadEffect() {
        post(thread::handleUnloadEffect);
    }

    void sendCallJsMethod(@NonNull String methodName, @NonNull String methodArgs) {
        post(() -> thread.handleCallJsMethod(methodName, methodArgs));
    }

    void sendSetSurface(@Nullable SurfaceTexture surfaceTexture) {
        post(() -> thread.handleSetSurface(surfaceTexture));
    }

    void sendSetListener(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
        post(() -> thread.handleSetListener(listener, handler));
    }

    void sendImageProcess(@NonNull Image image, @NonNull ImageOrientation orientation, int pixelFormat, long frameNumber) {
        // The Image object itself is passed, so it has to stay open until the player thread
        // reaches this request.
        post(() -> thread.handleImageProcess(image, orientation, pixelFormat, frameNumber));
    }

    /** Ends the thread after the requests already sent; it then releases its GL context. */
    void sendShutdown() {
        // Looper.quit drops whatever is still queued, so a request posted after this one never
        // runs.
        post(() -> getLooper().quit());
    }
}
