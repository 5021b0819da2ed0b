package com.fenriro.sdk.effect_player;

import androidx.annotation.Nullable;

import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.types.FullImageData;

/**
 * Stand-in for the face-AR SDK's effect player, a renderer (see README "Stand-ins"). It draws
 * nothing: it keeps the frames pushed to it, and draw() hands back the number of the last pushed
 * frame, releasing that frame, or a negative number while no frame has been pushed.
 */
public class EffectPlayer {
    private final EffectManager effectManager = new EffectManager();
    private long lastFrameNumber = -1;
    @Nullable
    private FullImageData pendingFrame;

    @Nullable
    public static EffectPlayer create(EffectPlayerConfiguration configuration) {
        if (!FenriroSdkManager.isLicensed()) {
            return null;
        }
        return new EffectPlayer();
    }

    public void setRenderConsistencyMode(ConsistencyMode mode) {
    }

    public void surfaceCreated(int width, int height) {
    }

    public void surfaceChanged(int width, int height) {
    }

    public void surfaceDestroyed() {
    }

    public void playbackPlay() {
    }

    public void playbackPause() {
    }

    public void playbackStop() {
    }

    @Nullable
    public EffectManager effectManager() {
        return effectManager;
    }

    public synchronized void pushFrameWithNumber(FullImageData frame, long frameNumber) {
        pendingFrame = frame;
        lastFrameNumber = frameNumber;
    }

    public synchronized int draw() {
        if (pendingFrame != null) {
            FullImageData.ImageReleaser releaser = pendingFrame.getImageReleaser();
            pendingFrame = null;
            if (releaser != null) {
                releaser.release();
            }
        }
        // Camera timestamps pass as frame numbers, so only the low 31 bits are handed back.
        return lastFrameNumber < 0 ? -1 : (int) (lastFrameNumber & Integer.MAX_VALUE);
    }
}
