/*
 * Adapts the caller's ReleaseCallback to the ImageReleaser that FullImageData expects. Each
 * release call calls onRelease once, and it does not guard against repeats.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

import com.fenriro.sdk.types.FullImageData;

/**
 * Passes the player's release of a frame on to the caller's callback.
 */
class ImageReleaserImpl implements FullImageData.ImageReleaser {
    @NonNull
    private final ReleaseCallback callback;

    ImageReleaserImpl(@NonNull ReleaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {
        callback.onRelease();
    }
}
