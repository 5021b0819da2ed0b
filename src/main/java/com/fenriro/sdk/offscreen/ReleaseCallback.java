/*
 * Callback for freeing the buffers of a frame that has been processed.
 */
package com.fenriro.sdk.offscreen;

/**
 * Told when the effect player no longer needs a frame handed to it, so its buffers may be reused.
 */
public interface ReleaseCallback {
    void onRelease();
}
