package com.fenriro.sdk.camera;

/**
 * Stand-in for the face-AR SDK's camera facing (see README "Stand-ins").
 */
public enum Facing {
    FRONT, BACK
}
