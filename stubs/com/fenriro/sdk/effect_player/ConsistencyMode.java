package com.fenriro.sdk.effect_player;

/**
 * Stand-in for the face-AR SDK's render consistency mode (see README "Stand-ins").
 */
public enum ConsistencyMode {
    ASYNCHRONOUS_CONSISTENT_WHEN_EFFECT_LOADED
}
