package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.recognizer.FaceSearchMode;

/**
 * Stand-in for the face-AR SDK's player configuration (see README "Stand-ins"). The frame size and
 * recognizer settings are taken and not used, as nothing is rendered and there is no recognizer.
 */
public class EffectPlayerConfiguration {
    public EffectPlayerConfiguration(int width, int height, NnMode nnMode, FaceSearchMode faceSearchMode,
                                     boolean jsDebuggerEnabled, boolean manualAudio) {
    }
}
