/*
 * Static helpers that build and read small int arrays for sizes and offsets. Several getters read
 * the same index under different names.
 */
package gpu.compute;

import androidx.annotation.NonNull;

public final class OperandArrays {

    @NonNull
    public static int[] toSizeArray(@NonNull Operand operand) {
        // Only width and height are filled, at indices 0 and 1, and indices 2 and 3 stay 0. This
        // is width-first, unlike the operand constructors here, which read width from index 3.
        final int[] result = new int[4];

        result[0] = operand.getWidth();
        result[1] = operand.getHeight();

        return result;
    }

    public static int getWidth(int[] sizes) {
        return sizes[0];
    }

    public static int getStartX(int[] offset) {
        return offset[0];
    }

    /**
     * Reads index 0, the same slot as getWidth and getStartX.
     */
    public static int getOffsetX(int[] sizes) {
        return sizes[0];
    }

    public static int getOffsetZ(int[] sizes) {
        return sizes[2];
    }

    public static int getDepthSlice(int[] sizes) {
        return sizes[1];
    }

    public static int getLength(int[] sizes) {
        return sizes[3];
    }

    public static int getStartY(int[] offset) {
        return offset[1];
    }

    /**
     * Reads index 1, the same slot as getStartY and getDepthSlice.
     */
    public static int getOffsetY(int[] sizes) {
        return sizes[1];
    }

    public static int[] newSizePair(int width, int height) {
        return new int[]{width, height};
    }

    public static int[] newQuad(int x, int y, int z, int length) {
        return new int[]{x, y, z, length};
    }

    public static int[] newPair(int offset, int length) {
        return new int[]{offset, length};
    }
}
