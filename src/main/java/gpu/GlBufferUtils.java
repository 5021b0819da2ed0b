/*
 * Copies float arrays into and out of OpenGL shader storage buffers by mapping a byte range,
 * viewing it in native byte order, and converting through HalfFloat when each element takes two
 * bytes. Every method binds the buffer to GL_SHADER_STORAGE_BUFFER, maps, copies, unmaps and then
 * binds 0, so it resets that binding point and needs a current GL context on the calling thread.
 */
package gpu;

import static android.opengl.GLES31.*;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import fp16.HalfFloat;

public class GlBufferUtils {

    public static void writeFloats(@NonNull float[] floats, int id, int sizeOfFloat) {
        // Mapped length in bytes is element count times element width, e.g. 10 floats stored as
        // half floats map 20 bytes from the start of the buffer.
        final int size = floats.length * sizeOfFloat;

        glBindBuffer(GL_SHADER_STORAGE_BUFFER, id);
        final ByteBuffer mappedBuffer = (ByteBuffer) glMapBufferRange(
                GL_SHADER_STORAGE_BUFFER,
                0,
                size,
                GL_MAP_WRITE_BIT
        );
        // A null mapping means the map failed, for example when the range runs past the buffer's
        // store; the buffer is still bound when this throws.
        if (mappedBuffer == null) {
            throw new RuntimeException("Error write Buffer ID = " + id);
        }
        // GPU data is in the device's byte order, so the view must use native order rather than
        // ByteBuffer's default big-endian.
        mappedBuffer.order(ByteOrder.nativeOrder());
        mappedBuffer.rewind();

        // Only widths of 4 (32-bit float) and 2 (half float) bytes are copied; any other width
        // maps and unmaps the range without writing to it.
        if (sizeOfFloat == Float.BYTES) {
            mappedBuffer.asFloatBuffer().put(floats).rewind();
        } else if (sizeOfFloat == Short.BYTES){
            mappedBuffer.asShortBuffer().put(HalfFloat.toHalfBuffer(floats)).rewind();
        }
        glUnmapBuffer(GL_SHADER_STORAGE_BUFFER);
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, 0);
    }

    /**
     * offset is a byte offset into the buffer, so offset plus the array's byte length must fit
     * inside the buffer's store.
     */
    public static void writeFloatsRange(@NonNull float[] floats, int id, int offset, int sizeOfFloat) {
        final int size = floats.length * sizeOfFloat;

        glBindBuffer(GL_SHADER_STORAGE_BUFFER, id);
        final ByteBuffer mappedBuffer = (ByteBuffer) glMapBufferRange(
                GL_SHADER_STORAGE_BUFFER,
                offset,
                size,
                GL_MAP_WRITE_BIT
        );
        if (mappedBuffer == null) {
            throw new RuntimeException("Error write Buffer ID = " + id);
        }
        mappedBuffer.order(ByteOrder.nativeOrder());

        if (sizeOfFloat == Float.BYTES) {
            mappedBuffer.asFloatBuffer().put(floats).rewind();
        } else if (sizeOfFloat == Short.BYTES){
            mappedBuffer.asShortBuffer().put(HalfFloat.toHalfBuffer(floats)).rewind();
        }
        glUnmapBuffer(GL_SHADER_STORAGE_BUFFER);
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, 0);
    }

    @NonNull
    public static float[] readFloats(int id, int size, int sizeOfFloat) {
        // size is in bytes, so the result length is size divided by the element width, e.g. 40
        // bytes of 4-byte floats give 10 values; bytes left over by the integer division are not
        // read.
        final int equivalentFloatSize = size / sizeOfFloat;

        glBindBuffer(GL_SHADER_STORAGE_BUFFER, id);
        final ByteBuffer mappedBuffer = (ByteBuffer) glMapBufferRange(
                GL_SHADER_STORAGE_BUFFER,
                0,
                size,
                GL_MAP_READ_BIT
        );
        if (mappedBuffer == null) {
            throw new RuntimeException("Error READ Buffer ID = " + id);
        }
        final float[] dst = new float[equivalentFloatSize];
        mappedBuffer.order(ByteOrder.nativeOrder());
        mappedBuffer.rewind();
        if (sizeOfFloat == Float.BYTES) {
            mappedBuffer.asFloatBuffer().get(dst).rewind();
        } else if (sizeOfFloat == Short.BYTES){
            // Half floats are widened into dst by HalfFloat; for any other width dst comes back
            // still filled with zeros.
            HalfFloat.fromHalfBuffer(mappedBuffer.asShortBuffer(), dst);
        }
        // dst holds its own copy of the data, so the mapping can be released before it is
        // returned.
        glUnmapBuffer(GL_SHADER_STORAGE_BUFFER);
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, 0);

        return dst;
    }

    @NonNull
    public static float[] readFloatsRange(int id, int offset, int size, int sizeOfFloat) {
        // offset selects the first byte of the range and size its length in bytes; as in
        // readFloats, size / sizeOfFloat values come back.
        final int equivalentFloatSize = size / sizeOfFloat;

        glBindBuffer(GL_SHADER_STORAGE_BUFFER, id);
        final ByteBuffer mappedBuffer = (ByteBuffer) glMapBufferRange(
                GL_SHADER_STORAGE_BUFFER,
                offset,
                size,
                GL_MAP_READ_BIT
        );
        if (mappedBuffer == null) {
            throw new RuntimeException("Error READ Buffer Range ID = " + id);
        }
        final float[] dst = new float[equivalentFloatSize];
        mappedBuffer.order(ByteOrder.nativeOrder());
        mappedBuffer.rewind();
        if (sizeOfFloat == Float.BYTES) {
            mappedBuffer.asFloatBuffer().get(dst).rewind();
        } else if (sizeOfFloat == Short.BYTES){
            HalfFloat.fromHalfBuffer(mappedBuffer.asShortBuffer(), dst);
        }

        glUnmapBuffer(GL_SHADER_STORAGE_BUFFER);
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, 0);

        return dst;
    }
}
