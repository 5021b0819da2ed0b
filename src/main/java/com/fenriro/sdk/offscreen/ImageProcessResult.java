/*
 * An immutable record of one processed frame: its size, the source format, the frame number, the
 * orientation it was processed with, and the output buffer.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * One processed frame. The buffer holds width*height luma bytes, then width*height/2 bytes of U,V
 * pairs, then width*height/2 bytes of V,U pairs (see YUVConverterMod), so it can be read as the
 * three planes of a YUV_420_888 image with row stride width.
 */
public final class ImageProcessResult {
    /**
     * The buffer takes width*height*2 bytes in all: 614400 for 640x480.
     */
    private final int width;
    private final int height;
    private final int format;
    private final long frameNumber;
    @NonNull
    private final ImageOrientation orientation;
    @NonNull
    private final ByteBuffer buffer;

    public ImageProcessResult(int width, int height, int format, long frameNumber,
                              @NonNull ImageOrientation orientation, @NonNull ByteBuffer buffer) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.frameNumber = frameNumber;
        this.orientation = orientation;
        // The buffer is stored as given, so its contents and position are shared with whoever else
        // holds it.
        this.buffer = buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixel format of the frame that was processed. */
    public int getFormat() {
        return format;
    }

    public long getFrameNumber() {
        return frameNumber;
    }

    @NonNull
    public ImageOrientation getOrientation() {
        return orientation;
    }

    /** The allocator's buffer; give it back to the allocator when done with it. */
    @NonNull
    public ByteBuffer getBuffer() {
        return buffer;
    }
}
