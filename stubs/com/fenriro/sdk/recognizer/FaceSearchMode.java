package com.fenriro.sdk.recognizer;

/**
 * Stand-in for the face-AR SDK's face search mode (see README "Stand-ins").
 */
public enum FaceSearchMode {
    GOOD
}
