/*
 * Describes a slice of a BufferOperand's storage, given as a byte offset and length with its own
 * width, height and channels, so several operands can share one GL buffer. It creates no GL
 * object: reads, writes and binding all use the parent's id and element size plus this slice's
 * offset. release does nothing because the parent owns the storage.
 */
package gpu.compute;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import androidx.annotation.NonNull;

import gpu.GlBufferUtils;

public class BufferRangeOperand implements Operand {
    /**
     * Shared by all instances; 0 means it has not been queried yet. The first constructor call
     * therefore needs a current GL context.
     */
    private static int alignment;

    private final int width;
    private final int height;
    private final int channels;

    private final int offset;
    private final int sizeBytes;
    private final BufferOperand buffer;

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public float[] readFloats() {
        return GlBufferUtils.readFloatsRange(buffer.getId(), offset, sizeBytes, buffer.getFloatSizeBytes());
    }

    /**
     * sizes is not length-checked and must have at least four entries: [1] channels, [2] height,
     * [3] width.
     */
    public BufferRangeOperand(@NonNull BufferOperand memoryBuffer, int[] sizes, int offset, int sizeBytes) {
        this.width = sizes[3];
        this.height = sizes[2];
        this.channels = sizes[1];

        this.buffer = memoryBuffer;
        this.offset = offset;
        this.sizeBytes = sizeBytes;

        if (alignment == 0) {
            // Query the required storage buffer offset alignment once
            final int[] values = new int[1];
            GLES20.glGetIntegerv(GLES31.GL_SHADER_STORAGE_BUFFER_OFFSET_ALIGNMENT, values, 0);
            alignment = values[0];
        }

        // glBindBufferRange needs the offset to be a multiple of this alignment, so a bad offset
        // fails here rather than at bind time. With alignment 256, offset 512 passes and offset
        // 300 throws with remainder 44.
        if (offset % alignment != 0) {
            throw new RuntimeException("Wrong Buffer alignment Offset = " + offset + "   Alignment = " + alignment + "   Offset % Alignment = " + (offset % alignment));
        }
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getFloatSizeBytes() {
        return buffer.getFloatSizeBytes();
    }

    @Override
    public void writeFloats(@NonNull float[] values) {
        GlBufferUtils.writeFloatsRange(values, buffer.getId(), offset, buffer.getFloatSizeBytes());
    }

    @Override
    public void bindToIndex(int location, int access) {
        // Exposes only sizeBytes bytes starting at offset to the shader block at this binding.
        GLES30.glBindBufferRange(GLES31.GL_SHADER_STORAGE_BUFFER,
                location,
                buffer.getId(),
                offset,
                sizeBytes);
    }

    @Override
    public int getBufferSizeBytes() {
        return sizeBytes;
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
        return buffer.getId();
    }

    @Override
    public void release() {
        //No Call For OpenGL
    }
}
