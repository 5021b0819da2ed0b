/*
 * Owns one OpenGL ES shader storage buffer holding a width × height × channels grid of values, at
 * 2 or 4 bytes per value, and exposes it through the Operand contract. The factories choose the
 * element size and pass a four-entry sizes array to the private constructor. That constructor
 * creates the buffer, sizes it and unbinds it on the calling thread's current GL context. Reads
 * and writes go through GlBufferUtils with the buffer id and sizes, bindToIndex attaches the whole
 * buffer to a shader binding point, and release deletes it, after which BufferRangeOperand slices
 * of it can no longer be used.
 */
package gpu.compute;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gpu.GlBufferUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferOperand implements Operand {
    private final int bufferId;
    private final int width;
    private final int height;
    private final int channels;
    private final int bufferSizeBytes;
    /**
     * Bytes per stored value: 2 from fromSize and fromSizes, 4 from fromSizesFloat. It is passed
     * to GlBufferUtils with every read and write.
     */
    private final int floatSizeBytes;

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public float[] readFloats() {
        return GlBufferUtils.readFloats(bufferId, bufferSizeBytes, floatSizeBytes);
    }

    @NonNull
    public static BufferOperand fromSize(int size) {
        // Index 3 is read as width, so fromSize(16) gives width 16, height 1, channels 1 and
        // 16 * 2 = 32 bytes.
        return new BufferOperand(new int[]{1, 1, 1, size}, null, 2);
    }

    /**
     * Builds an operand with 2 bytes per value from a full four-entry sizes array, laid out as the
     * constructor reads it.
     */
    @NonNull
    public static BufferOperand fromSizes(@NonNull int[] sizes) {
        return new BufferOperand(sizes, null, 2);
    }

    /**
     * Same as fromSizes but with 4 bytes per value, which doubles the byte size for equal
     * dimensions.
     */
    @NonNull
    public static BufferOperand fromSizesFloat(@NonNull int[] sizes) {
        return new BufferOperand(sizes, null, 4);
    }

    /**
     * @param sizes [1] = channels, [2] = height, [3] = width, values are optional
     */
    private BufferOperand(@NonNull int[] sizes, @Nullable float[] values, final int floatSizeInBytes) {
        // Any length other than four is rejected before a GL object is made, so bad input creates
        // no buffer.
        if (sizes.length != 4) {
            throw new RuntimeException("Wrong OperandBuffer size = " + sizes.length + " !!! ");
        }

        this.width = sizes[3];
        this.height = sizes[2];
        this.channels = sizes[1];
        this.floatSizeBytes = floatSizeInBytes;
        // For sizes {1, 3, 8, 8} with 4-byte values this is 8 * 8 * 3 * 4 = 768 bytes.
        this.bufferSizeBytes = width * height * channels * floatSizeInBytes;

        final int[] newOperand = new int[1];
        GLES20.glGenBuffers(1, newOperand, 0); // Buffers Name

        // The buffer must be bound to the storage target for glBufferData below to size it. It is
        // unbound again afterwards so later calls on that target do not touch it.
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, newOperand[0]);

        final FloatBuffer data;
        if (values != null) {
            data = ByteBuffer.allocateDirect(bufferSizeBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
            data.put(values).rewind();
        } else {
            data = null;
        }

        //The buffer object's data store will be created and initialized to data
        GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, bufferSizeBytes, data, GLES30.GL_DYNAMIC_COPY);

        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);

        this.bufferId = newOperand[0];
    }


    /**
     * The operand always starts at the beginning of its own buffer.
     */
    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public int getFloatSizeBytes() {
        return floatSizeBytes;
    }

    @Override
    public void writeFloats(@NonNull float[] values) {
        GlBufferUtils.writeFloats(values, bufferId, floatSizeBytes);
    }

    /**
     * @param location - Binding Point in GLSL SHADER
     * @param access   - EXPECTED access to this Value
     */
    @Override
    public void bindToIndex(int location, int access) {
        // Binds the whole buffer to the indexed storage binding point, so a shader block at that
        // binding sees all bufferSizeBytes bytes.
        GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER,
                location,
                bufferId);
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
        return bufferId;
    }

    @Override
    public void release() {
        // Deletes the GL buffer. Call it once, on a thread where the owning context is current.
        GLES20.glDeleteBuffers(1, new int[]{getId()}, 0);
    }

    @Override
    public String toString() {
        return "OperandBuffer{" +
               "mBufferID=" + bufferId +
               ", mSize_X_Width=" + width +
               ", mSize_Y_Height=" + height +
               ", mSize_Z_Channel=" + channels +
               ", mBufferSizeBytes=" + bufferSizeBytes +
               ", mFloatSizeInBytes=" + floatSizeBytes +
               '}';
    }
}
