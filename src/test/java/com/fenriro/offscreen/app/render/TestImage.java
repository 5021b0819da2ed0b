/*
 * A test Image whose size, timestamp and planes are fixed at construction and returned as given,
 * and whose format is always YUV_420_888. close only sets the public closed flag, so tests can
 * check that a consumer released the image. plane wraps a byte array as a Plane with the given
 * strides, and semiPlanarPlanes builds zeroed Y, U and V planes sized for a frame.
 */
package com.fenriro.offscreen.app.render;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/** An Image over buffers a test builds. */
public class TestImage extends Image {
    private final int width;
    private final int height;
    private final long timestamp;
    private final Plane[] planes;
    /**
     * Set by close; tests read it to confirm that the consumer closed the image.
     */
    public boolean closed;

    public TestImage(int width, int height, long timestamp, Plane... planes) {
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        this.planes = planes;
    }

    public static Plane plane(byte[] bytes, int rowStride, int pixelStride) {
        // Wrapped once, so every getBuffer call returns the same buffer, sharing its position and
        // limit.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    /** Unpadded planes of a semi-planar frame: Y, then U and V over w*h/2 - 1 bytes each. */
    public static Plane[] semiPlanarPlanes(int width, int height) {
        // For 8x4 this gives a 32-byte Y plane and 15-byte U and V planes: with pixel stride 2 the
        // last chroma sample needs no byte after it.
        return new Plane[]{plane(new byte[width * height], width, 1),
                plane(new byte[width * height / 2 - 1], width, 2),
                plane(new byte[width * height / 2 - 1], width, 2)};
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
        closed = true;
    }
}
