package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Gives the offscreen player the buffer each processed frame is written to, so the app can pool them.
 */
public interface BufferAllocator {
    /**
     * @param size bytes the frame needs; the buffer may be larger
     */
    @NonNull
    ByteBuffer allocateBuffer(int size);
}
