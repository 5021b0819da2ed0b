package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.recognizer.FaceSearchMode;

/**
 * Stand-in for the face-AR SDK's player configuration (see README "Stand-ins"): the frame size the
 * player is built for. The recognizer settings are taken and not used, as there is no recognizer.
 */
public class EffectPlayerConfiguration {
    private final int width;
    private final int height;

    public EffectPlayerConfiguration(int width, int height, NnMode nnMode, FaceSearchMode faceSearchMode,
                                     boolean jsDebuggerEnabled, boolean manualAudio) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
