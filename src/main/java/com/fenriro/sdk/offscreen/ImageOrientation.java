/*
 * Describes how a frame handed to the offscreen player is turned: its angle, the accelerometer
 * reading and mirroring. From these it gives a quarter-turn index and a 4x4 texture matrix that
 * undoes the turn.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

/**
 * How a frame handed to the offscreen player lies: its rotation in degrees (0, 90, 180 or 270),
 * the device's turn as the accelerometer saw it, and whether the picture is to be mirrored.
 */
public final class ImageOrientation {
    private final int imageOrientationAngle;
    private final int accelerometerDeviceOrientation;
    private final boolean requireMirroring;

    public ImageOrientation(int imageOrientationAngle, int accelerometerDeviceOrientation, boolean requireMirroring) {
        this.imageOrientationAngle = imageOrientationAngle;
        this.accelerometerDeviceOrientation = accelerometerDeviceOrientation;
        this.requireMirroring = requireMirroring;
    }

    /**
     * A frame from a buffer (not from the camera's own texture) at the given angle: the device is
     * taken as upright and nothing is mirrored.
     */
    @NonNull
    public static ImageOrientation getForBufferFrame(int angle) {
        return new ImageOrientation(angle, 0, false);
    }

    public int getImageOrientationAngle() {
        return imageOrientationAngle;
    }

    public int getAccelerometerDeviceOrientation() {
        return accelerometerDeviceOrientation;
    }

    public boolean isRequireMirroring() {
        return requireMirroring;
    }

    /** The angle in quarter turns, 0 to 3. */
    public int getRotationIndex() {
        // Normalises any multiple of 90, negative or above 360. -90 gives (-1 % 4 + 4) % 4 = 3,
        // and 450 gives 1. Angles that are not multiples of 90 are truncated toward zero first.
        return ((imageOrientationAngle / 90) % 4 + 4) % 4;
    }

    /**
     * Column-major texture matrix that turns the effect's frame back to the image's own rotation
     * (and mirrors it back when required), about the texture's centre.
     */
    @NonNull
    public float[] getConvertMatrix() {
        int turns = getRotationIndex();
        // cos and sin of the quarter turn are always exactly 1, 0 or -1, so there is no
        // floating-point drift.
        float cos = turns == 0 ? 1f : (turns == 2 ? -1f : 0f);
        float sin = turns == 1 ? 1f : (turns == 3 ? -1f : 0f);
        float mirror = requireMirroring ? -1f : 1f;
        float[] m = new float[16];
        // Mirroring negates only the first column, so the input's x is flipped before the turn.
        m[0] = cos * mirror;
        m[1] = sin * mirror;
        m[4] = -sin;
        m[5] = cos;
        m[10] = 1f;
        m[15] = 1f;
        // Keep the centre (0.5, 0.5) in place.
        m[12] = 0.5f - 0.5f * (m[0] + m[4]);
        m[13] = 0.5f - 0.5f * (m[1] + m[5]);
        return m;
    }

    /** The output layout YUVConverterMod writes for this frame. */
    public int getConverterMode() {
        // Gives the same mode whatever the angle or mirroring.
        return YUVConverterMod.MODE_YUV_420_888;
    }
}
