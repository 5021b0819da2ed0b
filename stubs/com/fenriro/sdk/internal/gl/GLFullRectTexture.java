package com.fenriro.sdk.internal.gl;

/**
 * Stand-in for the face-AR SDK's full-screen texture drawer, part of the renderer stand-in (see
 * README "Stand-ins"); it draws nothing. externalTexture tells a camera (OES) texture from a 2D one.
 */
public class GLFullRectTexture {
    public GLFullRectTexture(boolean externalTexture) {
    }

    public void draw(int textureId, float[] textureMatrix) {
    }

    public void release() {
    }
}
