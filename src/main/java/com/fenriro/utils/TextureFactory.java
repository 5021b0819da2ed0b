/*
 * Uploads half-float RGBA data from a ShortBuffer into immutable GL_TEXTURE_2D_ARRAY textures and
 * returns the texture name. createTextureArray copies consecutive width by height RGBA blocks into
 * one layer each, while createTextureVec4 first rearranges its input into a single 2D layer on the
 * CPU. Both start reading at subBufferOffset, then unbind the texture and rewind the buffer, and
 * both need a current GLES 3.0 context.
 */
package com.fenriro.utils;

import android.opengl.GLES20;
import android.opengl.GLES30;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

final public class TextureFactory {

    public static int createTextureArray(@NonNull ShortBuffer attributes, int subBufferOffset, int width, int height, int frames, int internalformat) {
        // The data always arrives as GL_HALF_FLOAT RGBA, which only GL_RGBA16F storage takes.
        if( internalformat != GLES30.GL_RGBA16F) throw new RuntimeException(" Wrong setupFilterTextureVec4 input format !!!");
        int[] data = new int[1];
        GLES20.glGenTextures(1, data, 0);
        int texture_id = data[0];

        if (texture_id == 0) throw new RuntimeException("Can not create texture !!!");
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, texture_id);
        int channels_count = 4;
        // frames is counted in channels, and four fill one layer, so integer division gives the
        // layer count; e.g. 8 frames give 2 layers.
        int array_size = frames / channels_count;


        // One mip level of immutable storage, whose size cannot change afterwards.
        GLES30.glTexStorage3D(GLES30.GL_TEXTURE_2D_ARRAY, 1, internalformat, width, height, array_size);
        int pixels_per_layer = width * height;

        for (int i = 0; i < array_size; ++i) {
            // Each layer holds width*height*4 shorts; e.g. 16x16 gives 1024 shorts per layer, so
            // layer i starts i*1024 shorts past the offset.
            attributes.position(subBufferOffset + (pixels_per_layer * channels_count * i));
            //todo  if frames size is not multiple by channels_count size problem happened
            GLES30.glTexSubImage3D(GLES30.GL_TEXTURE_2D_ARRAY, 0, 0, 0, i, width, height, 1, GLES20.GL_RGBA, GLES30.GL_HALF_FLOAT, attributes);
        }
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, 0);
        // Rewinds to 0, not to subBufferOffset, so callers see the whole buffer again.
        attributes.rewind();
        return data[0];
    }

    public static int createTextureVec4(@NonNull ShortBuffer attributes, int subBufferOffset, int width, int block_width, int block_height, int vec4_count, int height, int internalformat) {
        if( internalformat != GLES30.GL_RGBA16F) throw new RuntimeException(" Wrong setupFilterTextureVec4 input format !!!");
        int[] data = new int[1];
        GLES20.glGenTextures(1, data, 0);
        if (data[0] == 0) throw new RuntimeException("Can not create texture !!!");
        int channels_count = 4;
        // vec4_count is split into groups of four, each forming one window placed side by side;
        // e.g. vec4_count 8 with block_width 3 gives 2 windows and b_w 6.
        int win_count = vec4_count / channels_count;
        int b_w = block_width * win_count;
        int b_h = block_height * height;


        attributes.position(subBufferOffset);
        // Input is read as row i, window j, block row t, column k, with four shorts per texel, so
        // the source must hold height*win_count*block_height*block_width*4 shorts from the offset.
        short[] vec4_array = new short[b_w * channels_count * b_h];
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < win_count; ++j) {
                for (int t = 0; t < block_height; ++t) {
                    for (int k = 0; k < block_width; ++k) {
                        // Places texel (t,k) of window j in row i at column j*block_width+k of
                        // texture row i*block_height+t; e.g. with 2x2 blocks and b_w 4, i=0, j=1,
                        // t=1, k=0 lands at texel 4*1+2 = 6, which is short index 24.
                        int index = (channels_count * (b_w * (i * block_height + t) + j * block_width + k));
                        vec4_array[index] = attributes.get();
                        vec4_array[index + 1] = attributes.get();
                        vec4_array[index + 2] = attributes.get();
                        vec4_array[index + 3] = attributes.get();
                    }
                }
            }
        }
        // GL needs a direct buffer in native order, with 2 bytes per half-float short.
        ShortBuffer buffer = ByteBuffer.allocateDirect(b_w * 2 * channels_count * b_h).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(vec4_array).rewind();
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, data[0]);
        // A single layer b_w by b_h holds the whole rearranged grid.
        GLES30.glTexStorage3D(GLES30.GL_TEXTURE_2D_ARRAY, 1, internalformat, b_w, b_h, 1);
        GLES30.glTexSubImage3D(GLES30.GL_TEXTURE_2D_ARRAY, 0, 0, 0, 0, b_w, b_h, 1, GLES20.GL_RGBA, GLES30.GL_HALF_FLOAT, buffer);
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, 0);
        attributes.rewind();
        GlUtils2.checkGlError(" setupFilterTextureVec4 ");
        return data[0];
    }

}
