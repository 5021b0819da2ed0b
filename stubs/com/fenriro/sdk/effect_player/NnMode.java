package com.fenriro.sdk.effect_player;

/**
 * Stand-in for the face-AR SDK's neural-network mode (see README "Stand-ins").
 */
public enum NnMode {
    ENABLE
}
