/*
 * Callback that receives one frame's data as a byte array.
 */
package com.elrozo.virtual.beauty.camera2;

public interface Camera1RenderCallback {
    void onFrame(byte[] bytes);
}
