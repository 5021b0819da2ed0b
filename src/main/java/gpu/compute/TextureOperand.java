/*
 * Owns an OpenGL ES 2D texture array with one layer per channel. Each layer holds width × height
 * values in a 16-bit RGBA float or 32-bit red float format, exposed through the Operand contract.
 * The factories pass a four-entry sizes array to the private constructor. That constructor creates
 * the texture, gives it immutable single-level storage and issues per-layer uploads, all on the
 * calling thread's GL context. Reads and writes go through TextureTransfer, bindToIndex attaches
 * all layers as a layered image with the stored format, and release deletes the texture, which
 * also ends any ImageOperand built on it.
 */
package gpu.compute;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gpu.TextureTransfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureOperand implements Operand {
    @SuppressWarnings("FieldCanBeLocal")
    private final int channels;
    private final int width;
    private final int height;
    private final int textureId;
    private final int bufferSizeBytes;
    /**
     * Sized internal format. getFloatSizeBytes returns this constant, and bindToIndex passes it as
     * the image format.
     */
    private final int format;

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public float[] readFloats() {
        return TextureTransfer.getFloatsFromTexture(this);
    }

    @NonNull
    public static TextureOperand createRgba16f(@NonNull int[] sizes) {
        return new TextureOperand(sizes, null, GLES31.GL_RGBA16F);
    }

    @NonNull
    public static TextureOperand createR32f(@NonNull int[] sizes) {
        return new TextureOperand(sizes, null, GLES31.GL_R32F);
    }

    /**
     * @param sizes [1] = channels, [2] = height, [3] = width, values are optional
     */
    private TextureOperand(@NonNull int[] sizes, @Nullable float[] values, int format) {
        this.format = format;

        if (sizes.length != 4) {
            throw new RuntimeException("Wrong OperandBuffer size !");
        }

        this.width = sizes[3];
        this.height = sizes[2];
        this.channels = sizes[1];
        // Counts 4 bytes per value whatever the format, e.g. 3 channels of 8 × 8 give 768 bytes.
        this.bufferSizeBytes = width * height * channels * 4;

        final int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);

        // A zero name means no texture was generated, so the constructor fails before any storage
        // call.
        if (texture[0] == 0) {
            throw new RuntimeException("Can not create texture !!!");
        }

        int nFormat;
        // Pixel transfer format for the uploads: one red component for R32F and four components
        // for every other format.
        if (format == GLES31.GL_R32F) {
            nFormat = GLES30.GL_RED;
        } else {
            nFormat = GLES20.GL_RGBA;
        }

        if (values == null) {
            GLES20.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, texture[0]);
            // glTexStorage3D makes the storage immutable, with one mip level and channels layers,
            // so different sizes need a new operand.
            GLES30.glTexStorage3D(GLES31.GL_TEXTURE_2D_ARRAY,
                    1,
                    format,
                    width,
                    height,
                    channels);

            // allocate memory space on GPU
            for (int i = 0; i < channels; i++) {
                // Each layer i is addressed as z offset i with depth 1, covering the full width
                // and height.
                GLES30.glTexSubImage3D(GLES31.GL_TEXTURE_2D_ARRAY, // type
                        0, //level index
                        0,
                        0,
                        i, // x, y, z
                        width,
                        height,
                        1,
                        nFormat, // format: number of elements in a pixel
                        GLES20.GL_FLOAT, // element type
                        0 // null memory block
                );
            }
            GLES20.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, 0);
        }


        // Fill with  initial Data
        if (values != null) {
            // With RGBA32F each texel counts as 4 floats (16 bytes); otherwise it counts as one
            // float (4 bytes).
            final int elementSize;
            if (this.format == GLES31.GL_RGBA32F) {
                elementSize = 16;
            } else {
                elementSize = 4;
            }

            final int layerSize;
            if (this.format == GLES31.GL_RGBA32F) {
                layerSize = 4;
            } else {
                layerSize = 1;
            }


            // Floats per layer: for RGBA32F at 8 × 8 this is 8 * 8 * 4 = 256 floats, matching the
            // 1024-byte staging buffer.
            final int bufferLayerSize = width * height * layerSize;
            final FloatBuffer buf = ByteBuffer.allocateDirect(width * height * elementSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
            //fill the texture

            GLES20.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, texture[0]);
            GLES30.glTexStorage3D(GLES31.GL_TEXTURE_2D_ARRAY,
                    1,
                    this.format,
                    width,
                    height,
                    channels);

            // With RGBA32F each upload consumes four layers' worth of values, so channels 8 gives
            // 2 uploads. values must hold at least (channels / layerSize) * bufferLayerSize
            // floats, or put throws.
            for (int i = 0; i < channels / layerSize; i++) {
                // The staging buffer is rewound before put to restart it for each layer, and after
                // put so glTexSubImage3D reads from position 0.
                buf.rewind();
                buf.put(values, (i * bufferLayerSize), bufferLayerSize);
                buf.rewind();

                GLES30.glTexSubImage3D(GLES31.GL_TEXTURE_2D_ARRAY, // type
                        0, //level index
                        0,
                        0,
                        i, // x, y, z
                        width,
                        height,
                        1,
                        nFormat, // format: number of elements in a pixel
                        GLES20.GL_FLOAT, // element type
                        buf // buffer
                );
            }
            GLES20.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, 0);
        }


        this.textureId = texture[0];
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public int getFloatSizeBytes() {
        return format;
    }

    @Override
    public void writeFloats(@NonNull float[] values) {
        TextureTransfer.setFloatsToTexture(this, values);
    }

    /**
     * @param location - Binding Point in GLSL SHADER
     * @param access   - EXPECTED access/values
     */
    @Override
    public void bindToIndex(int location, int access) {
        // Binds level 0 with layered true, so all channel layers are visible to the shader; access
        // is passed through as given.
        GLES31.glBindImageTexture(location,
                textureId,     //texture id
                0,      // level
                true,     // layered
                0,      // layer
                access,
                format);
    }

    @Override
    public int getBufferSizeBytes() {
        return bufferSizeBytes;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getId() {
        return textureId;
    }

    @Override
    public void release() {
        // Deletes the texture; ImageOperand views of it must not be used afterwards.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Used only by toString; formats not listed print UNKNOWN.
     */
    private String formatName(int format) {
        switch (format) {
            case GLES31.GL_RGBA16F:
                return "GLES31.GL_RGBA16F";
            case GLES31.GL_R32F:
                return "GLES31.GL_R32F";
            case GLES31.GL_RGBA32F:
                return "GLES31.GL_RGBA32F";
        }

        return "UNKNOWN";
    }

    @Override
    public String toString() {
        return "OperandTexture{ " +
               "c = " + channels +
               " h = " + height +
               " w = " + width +
               " mType = " + formatName(this.format) +
               '}';
    }
}
