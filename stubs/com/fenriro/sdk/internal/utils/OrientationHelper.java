package com.fenriro.sdk.internal.utils;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.types.FullImageData;

/**
 * Stand-in for the face-AR SDK's orientation helper (see README "Stand-ins"): an angle in degrees
 * becomes the camera orientation of that many quarter turns.
 */
public final class OrientationHelper {
    private OrientationHelper() {
    }

    public static FullImageData.Orientation getOrientation(int angle, int accelerometerDeviceOrientation,
                                                           boolean requireMirroring) {
        int quarterTurns = ((angle / 90) % 4 + 4) % 4;
        return new FullImageData.Orientation(CameraOrientation.values()[quarterTurns], requireMirroring,
                accelerometerDeviceOrientation);
    }
}
