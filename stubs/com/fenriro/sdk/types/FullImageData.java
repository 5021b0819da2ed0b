package com.fenriro.sdk.types;

import android.graphics.ImageFormat;
import android.util.Size;

import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.CameraOrientation;

import java.nio.ByteBuffer;

/**
 * Stand-in for the face-AR SDK's frame data (see README "Stand-ins"): one YUV_420_888 frame given
 * as its three planes, with the orientation the player is to read it in. Nothing here reads the
 * planes, as there is no renderer.
 */
public class FullImageData {
    /** Told when the player no longer needs the frame's buffers. */
    public interface ImageReleaser {
        void release();
    }

    private final Size size;
    private final Orientation orientation;
    @Nullable
    private ImageReleaser imageReleaser;

    public FullImageData(Size size, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                         int yRowStride, int uRowStride, int vRowStride,
                         int yPixelStride, int uPixelStride, int vPixelStride,
                         Orientation orientation) {
        this.size = size;
        this.orientation = orientation;
    }

    public Size getSize() {
        return size;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getPixelFormat() {
        return ImageFormat.YUV_420_888;
    }

    public void setImageReleaser(@Nullable ImageReleaser releaser) {
        imageReleaser = releaser;
    }

    @Nullable
    public ImageReleaser getImageReleaser() {
        return imageReleaser;
    }

    /** How the frame lies: the camera's rotation, whether it is mirrored, and the device's turn. */
    public static class Orientation {
        private final CameraOrientation cameraOrientation;

        public Orientation(CameraOrientation cameraOrientation, boolean requireMirroring,
                           int accelerometerDeviceOrientation) {
            this.cameraOrientation = cameraOrientation;
        }

        public CameraOrientation getCameraOrientation() {
            return cameraOrientation;
        }
    }
}
