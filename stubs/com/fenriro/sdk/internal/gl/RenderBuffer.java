package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;

/**
 * Stand-in for the face-AR SDK's framebuffer with a colour texture, part of the renderer stand-in
 * (see README "Stand-ins"): a framebuffer and an RGBA texture of the given size.
 */
public class RenderBuffer {
    private final int frameBufferId;
    private final int textureId;
    private final int width;
    private final int height;

    private RenderBuffer(int frameBufferId, int textureId, int width, int height) {
        this.frameBufferId = frameBufferId;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public static RenderBuffer prepareFrameBuffer(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        int texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new RenderBuffer(ids[0], texture, width, height);
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void clear() {
        GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
