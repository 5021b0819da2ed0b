/*
 * Common contract for GPU data used by compute stages. Buffers, buffer slices, texture arrays and
 * image views each report their GL id and dimensions, copy floats, and bind to shader indices.
 */
package gpu.compute;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gpu.Computable;

public interface Operand extends Computable {
    int getOffset();

    int getFloatSizeBytes();

    void writeFloats(@NonNull float[] values);

    void bindToIndex(int index, int access);

    int getBufferSizeBytes();

    int getHeight();

    int getWidth();

    /**
     * @return this OpenGL Resource id
     */
    int getId();

    int getChannels();

    /**
     * @return this stored floats
     */
    @Nullable float[] readFloats();
}
