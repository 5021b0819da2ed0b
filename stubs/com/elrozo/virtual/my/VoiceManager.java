package com.elrozo.virtual.my;

/**
 * Stand-in for the virtual space's native texture bridge (native code, not part of this project;
 * see README "Stand-ins"). ChangeTexture puts a frame of RGBA bytes into the camera texture the
 * hosted app draws; without the native library nothing is written.
 */
public final class VoiceManager {
    private VoiceManager() {
    }

    public static void ChangeTexture(int textureId, int width, int height, byte[] rgba, int mode) {
    }
}
