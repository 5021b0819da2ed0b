/*
 * Callback for finished frames from the offscreen player.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

/**
 * Receives each frame the offscreen player has processed, on the handler it was set with.
 */
public interface ImageProcessedListener {
    void onImageProcessed(@NonNull ImageProcessResult result);
}
