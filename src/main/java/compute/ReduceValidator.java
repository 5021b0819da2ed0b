/*
 * Checks, in debug builds only, that a reduce operation's declared output size matches the size
 * derived from its input size, kernel, stride and padding. Any mismatch throws RuntimeException,
 * and a passing check simply returns.
 */
package compute;

import androidx.annotation.NonNull;

import com.fenriro.utils.FileUtilsNN;

import gpu.compute.OperandArrays;

public class ReduceValidator {

    public static void validateReduce(@NonNull final String key, final int inputWidth, final int inputHeight,
                                      final int outputWidth, final int outputHeight, final @NonNull int[] kernel,
                                      final @NonNull int[] stride, final @NonNull int[] padding) {
        // When FileUtilsNN.isDebug is false, every check below is skipped, including the
        // array-length checks.
        if (!FileUtilsNN.isDebug) { return; }

        if (padding.length != 4) {
            throw new RuntimeException("Wrong padding for REDUCE. Padding.length = " + padding.length);
        } else if (kernel.length != 2) {
            throw new RuntimeException("Wrong kernel for REDUCE. Kernel.length = " + kernel.length);
        } else if (stride.length != 2) {
            throw new RuntimeException("Wrong stride for REDUCE. Padding.length = " + stride.length);
        }

        final int padX = OperandArrays.getOffsetX(padding);
        final int padY = OperandArrays.getOffsetY(padding);
        final int padZ = OperandArrays.getOffsetZ(padding);
        final int padW = OperandArrays.getLength(padding);

        final int kernelX = OperandArrays.getDepthSlice(kernel);
        final int strideX = OperandArrays.getStartY(stride);
        final int kernelY = OperandArrays.getWidth(kernel);
        final int strideY = OperandArrays.getStartX(stride);

        // Output size is (input + both pads - kernel) / stride + 1 with integer division: input
        // width 8, pads 1 and 1, kernel 3 and stride 2 give 7 / 2 + 1 = 4. A zero stride value
        // throws ArithmeticException here.
        final int calculatedWidth = (inputWidth + padZ + padW - kernelX) / strideX + 1;
        final int calculatedHeight = (inputHeight + padX + padY - kernelY) / strideY + 1;

        if (calculatedWidth != outputWidth || calculatedHeight != outputHeight) {
            throw new RuntimeException("Operation " + key + " Wrong Reduce Size ");
        }
    }
}
