package com.fenriro.offscreen.app;

import androidx.annotation.NonNull;

import com.fenriro.sdk.offscreen.BufferAllocator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Pool of at most maxSize buffers (4 by default) for the offscreen player; recycled buffers beyond
 * that are dropped.
 */
public class BuffersQueue implements BufferAllocator {
    private final int maxSize;
    private final Queue<ByteBuffer> pool = new LinkedList<ByteBuffer>();


    public BuffersQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    public BuffersQueue() {
        this(4);
    }

    public synchronized void recycle(@NonNull final ByteBuffer buffer) {
        if (pool.size() >= maxSize) return;
        pool.add(buffer);
    }

    @NonNull
    @Override
    synchronized public ByteBuffer allocateBuffer(int size) {

        ByteBuffer buffer = pool.poll();

        // A pooled buffer that is too small is discarded rather than returned to the pool. A
        // reused buffer may be larger than the requested size.
        if (buffer == null || buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size);
        } else {
            ((Buffer) buffer).rewind();
        }

        return buffer;
    }
}
