package com.fenriro.sdk.effect_player;

/**
 * Stand-in for the face-AR SDK's camera orientation (the SDK core, a renderer, is not part of this
 * project; see README "Stand-ins"). Values are in quarter turns, in this order.
 */
public enum CameraOrientation {
    DEG_0, DEG_90, DEG_180, DEG_270
}
