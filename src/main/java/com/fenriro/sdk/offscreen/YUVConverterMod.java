/*
 * Produces a YUV copy of a GPU texture for code that works on the CPU. convert draws the texture
 * into its own framebuffer, reads the pixels into a reused direct buffer, turns the rows over into
 * a reused byte array and hands that array to MyImageUtil for the YUV step. The framebuffer,
 * buffer and array are sized once in the constructor, so one instance serves one frame size.
 */
package com.fenriro.sdk.offscreen;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.offscreen.app.render.MyImageUtil;
import com.fenriro.sdk.internal.gl.GLFullRectTexture;
import com.fenriro.sdk.internal.gl.RenderBuffer;

import java.nio.ByteBuffer;

/**
 * Turns an RGBA texture into a YUV frame of a fixed size: the GPU draws the texture through the
 * convert matrix into a frame of this size, and the CPU reads that back and converts it. Every call
 * needs the GL context it was made in to be current.
 */
public class YUVConverterMod {
    /**
     * width*height luma bytes, then width*height/2 bytes of U,V pairs, then width*height/2 bytes of
     * V,U pairs: width*height*2 bytes, which read as the planes of a semi-planar YUV_420_888 image.
     */
    public static final int MODE_YUV_420_888 = 0;

    private final int width;
    private final int height;
    private final RenderBuffer frame;
    private final GLFullRectTexture drawer = new GLFullRectTexture(false);
    private final ByteBuffer pixels;
    private final byte[] rgba;

    public YUVConverterMod(int width, int height) {
        this.width = width;
        this.height = height;
        // Everything is sized once here at 4 bytes per RGBA pixel: a 640x480 converter holds
        // 1,228,800 bytes in each buffer.
        frame = RenderBuffer.prepareFrameBuffer(width, height);
        pixels = ByteBuffer.allocateDirect(width * height * 4);
        rgba = new byte[width * height * 4];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Writes the frame to output from its start, in the layout mode names (MODE_YUV_420_888, the
     * one layout there is), and leaves output ready to read. output needs width*height*2 bytes.
     */
    public void convert(int textureId, @NonNull ByteBuffer output, @NonNull float[] matrix, int mode) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame.getFrameBufferId());
        // The viewport matches the framebuffer, so the whole texture fills the frame.
        GLES20.glViewport(0, 0, width, height);
        drawer.draw(textureId, matrix);
        // Rewinds the reused buffer so this frame's read starts at its front.
        pixels.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

        // glReadPixels gives the bottom row first; the rows are turned over so the picture reads
        // top-down.
        int rowBytes = width * 4;
        for (int row = 0; row < height; row++) {
            // Example with width 4 and height 4 (16 bytes a row): output row 0 is copied from
            // offset 48, the last row read, and row 3 is copied from offset 0.
            pixels.position((height - 1 - row) * rowBytes);
            pixels.get(rgba, row * rowBytes, rowBytes);
        }
        byte[] yuv = MyImageUtil.rgba2yuv420(rgba, width, height);
        output.clear();
        output.put(yuv);
        // flip sets the limit to the bytes written and the position to 0, ready for the reader.
        output.flip();
    }

    public void clear() {
        frame.clear();
    }
}
