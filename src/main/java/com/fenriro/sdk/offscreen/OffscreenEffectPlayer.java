/*
 * The public entry to the offscreen effect player. The constructor starts an OffscreenPlayerThread
 * and keeps its handler, and each method forwards to one send* call on that handler, so the
 * caller's thread never touches GL. Results come back through the listener on the Handler given
 * with it.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.EffectPlayer;

/**
 * Runs an effect player off screen on its own GL thread (OffscreenPlayerThread). Every call only
 * queues a request there, so calls take effect in the order made; results reach the listener.
 */
public class OffscreenEffectPlayer {
    @NonNull
    private final OffscreenPlayerHandler handler;

    public OffscreenEffectPlayer(@NonNull Context context, @NonNull EffectPlayer player,
                                 @NonNull Size outputSize, @NonNull OffscreenSimpleConfig config) {
        // The thread starts while the player is being built, so the player is ready for calls as
        // soon as the constructor returns.
        handler = new OffscreenPlayerThread(context, player, outputSize, config).startAndGetHandler();
    }

    public void loadEffect(@NonNull String effectPath) {
        handler.sendLoadEffect(effectPath);
    }

    public void unloadEffect() {
        handler.sendUnloadEffect();
    }

    public void callJsMethod(@NonNull String methodName, @NonNull String methodArgs) {
        handler.sendCallJsMethod(methodName, methodArgs);
    }

    /** Each processed frame is also drawn to this texture's surface; null stops that. */
    public void setSurfaceTexture(@Nullable SurfaceTexture surfaceTexture) {
        handler.sendSetSurface(surfaceTexture);
    }

    /** The listener is called on handler's thread; both must be set for results to be sent. */
    public void setImageProcessListener(@Nullable ImageProcessedListener listener, @Nullable Handler handler) {
        // this.handler is the player thread's handler. The parameter handler is the one the
        // listener is called on.
        this.handler.sendSetListener(listener, handler);
    }

    /**
     * Processes a YUV_420_888 image and closes it. Its timestamp is its frame number, and the
     * result carries the image's format.
     */
    public void processImage(@NonNull Image image, @NonNull ImageOrientation orientation) {
        // Format and timestamp are read here, on the caller's thread, and passed with the image,
        // so they do not depend on the image once it has been handed on.
        handler.sendImageProcess(image, orientation, image.getFormat(), image.getTimestamp());
    }

    /** Ends the player thread once the requests already made have run. */
    public void release() {
        // Any call after this is queued behind the shutdown.
        handler.sendShutdown();
    }
}
