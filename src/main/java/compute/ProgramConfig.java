/*
 * Record of one compute layer's settings, filled through the nested Builder and read by
 * NeuralModelBase and the layer classes. The Builder starts from neutral values (kernel 0x0,
 * stride 1, dilation 1, no padding, groups 0, no constants), and each setter replaces one part.
 * build hands the builder's own list, map and arrays to the config without copying them, so a
 * constant put on the builder after build also shows up in the config. The input and output
 * getters assume that those tensors exist.
 */
package compute;

import android.opengl.GLES30;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gpu.compute.Operand;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one layer's compute program is built from: its input and output tensors, kernel, stride,
 * padding, dilation, activation (groups) and named int constants. Pairs keep the order the
 * builders pass them in, so the first value of a kernel, stride or dilation pair is the one the
 * ops send as "_x"; padding keeps its four values in order.
 */
public class ProgramConfig {
    /**
     * Null when the builder's input was never set or was set to null; every getInput call then
     * throws NullPointerException.
     */
    private final Operand input;
    /**
     * Empty for an output step, whose tensor is the channel source; the output getters read index
     * 0, so on an empty list they throw IndexOutOfBoundsException.
     */
    private final List<Operand> outputs;
    private final Operand channelSource;
    private final int groups;
    private final int[] kernel;
    private final int[] stride;
    private final int[] padding;
    private final int[] dilation;
    private final Map<String, Integer> constants;
    /**
     * The weights the constant ranges point into. ConvolutionOp is handed them directly as well.
     */
    private final ShortBuffer halfBuffer;

    private ProgramConfig(@NonNull Builder builder) {
        input = builder.input;
        outputs = builder.outputs;
        channelSource = builder.channelSource;
        groups = builder.groups;
        kernel = builder.kernel;
        stride = builder.stride;
        padding = builder.padding;
        dilation = builder.dilation;
        constants = builder.constants;
        halfBuffer = builder.halfBuffer;
    }

    @Nullable
    public Operand getInput() {
        return input;
    }

    @NonNull
    public List<Operand> getOutputs() {
        return outputs;
    }

    /**
     * The tensor an output step writes its channel into; null for the other layers.
     */
    @Nullable
    public Operand getChannelSource() {
        return channelSource;
    }

    /**
     * The fused activation the networks select with groups, activation, mode or bit width.
     */
    public int getGroups() {
        return groups;
    }

    public int getDilationX() {
        // Index 0 is the first value given to dilation(first, second); it is 1 by default.
        return dilation[0];
    }

    public int getDilationY() {
        return dilation[1];
    }

    /**
     * A constant a layer builder set; reading one that was never set throws.
     */
    public int getConstant(@NonNull String name) {
        // The map holds Integer values; it is unboxing the null that get returns for an absent
        // name that throws.
        return constants.get(name);
    }

    public int getInputWidth() {
        return input.getWidth();
    }

    public int getInputHeight() {
        return input.getHeight();
    }

    public int getInputChannels() {
        return input.getChannels();
    }

    /** The first output's width. */
    public int getOutputWidth() {
        return outputs.get(0).getWidth();
    }

    /** The first output's height. */
    public int getOutputHeight() {
        return outputs.get(0).getHeight();
    }

    /** The first output's channel count. */
    public int getOutputChannels() {
        return outputs.get(0).getChannels();
    }

    /** The first kernel value (the unpooling scale's first value for an unpooling layer). */
    public int getKernelSizeX() {
        return kernel[0];
    }

    /** The second kernel value. */
    public int getKernelSizeY() {
        return kernel[1];
    }

    /** The kernel's area, the values one filter holds per input channel. */
    public int getKernelPlane() {
        // A 3x3 kernel gives 9; the default 0x0 kernel gives 0.
        return kernel[0] * kernel[1];
    }

    /** The first stride value. */
    public int getStrideX() {
        return stride[0];
    }

    /** The second stride value. */
    public int getStrideY() {
        return stride[1];
    }

    /** Padding value 1 of 4. */
    public int getPadXStart() {
        return padding[0];
    }

    /** Padding value 2 of 4. */
    public int getPadXEnd() {
        return padding[1];
    }

    /** Padding value 3 of 4. */
    public int getPadYStart() {
        return padding[2];
    }

    /** Padding value 4 of 4. */
    public int getPadYEnd() {
        return padding[3];
    }

    /** One channel plane of the input, width times height, in elements. */
    public int getInputPlane() {
        // A 64x48 input gives 3072.
        return input.getWidth() * input.getHeight();
    }

    /** One channel plane of the first output, width times height, in elements. */
    public int getOutputPlane() {
        return outputs.get(0).getWidth() * outputs.get(0).getHeight();
    }

    /**
     * The internal format of the textures a layer's weights, bias and alpha are packed into:
     * half-float RGBA, the format ConvolutionOp binds them with.
     */
    public int getWeightFormat() {
        // Every layer gets this same format; nothing in the config changes it.
        return GLES30.GL_RGBA16F;
    }

    public static class Builder {
        private Operand input;
        /**
         * Starts empty, so a config built without a call to outputs is treated as an output step
         * by NeuralModelBase.getOperand.
         */
        private List<Operand> outputs = new ArrayList<>();
        private Operand channelSource;
        private int groups;
        /**
         * Defaults that leave a layer neutral: a stride and dilation of 1 step over every element
         * and add no gaps.
         */
        private int[] kernel = {0, 0};
        private int[] stride = {1, 1};
        private int[] padding = {0, 0, 0, 0};
        private int[] dilation = {1, 1};
        /**
         * Final, and shared with every config this builder builds.
         */
        private final Map<String, Integer> constants = new HashMap<>();
        private ShortBuffer halfBuffer;

        @NonNull
        public Builder input(@Nullable Operand input) {
            this.input = input;
            return this;
        }

        @NonNull
        public Builder outputs(@NonNull List<Operand> outputs) {
            // The list is kept as passed, not copied, so later changes to it reach the config.
            this.outputs = outputs;
            return this;
        }

        @NonNull
        public Builder channelSource(@Nullable Operand channelSource) {
            this.channelSource = channelSource;
            return this;
        }

        @NonNull
        public Builder groups(int groups) {
            this.groups = groups;
            return this;
        }

        @NonNull
        public Builder kernelSize(int first, int second) {
            // Each call makes a new array, so a config that was already built keeps the earlier
            // values.
            kernel = new int[]{first, second};
            return this;
        }

        @NonNull
        public Builder stride(int first, int second) {
            stride = new int[]{first, second};
            return this;
        }

        @NonNull
        public Builder padding(int first, int second, int third, int fourth) {
            padding = new int[]{first, second, third, fourth};
            return this;
        }

        @NonNull
        public Builder dilation(int first, int second) {
            dilation = new int[]{first, second};
            return this;
        }

        @NonNull
        public Builder constant(@NonNull String name, int value) {
            // A second put under the same name replaces the first value.
            constants.put(name, value);
            return this;
        }

        @NonNull
        public Builder halfBuffer(@NonNull ShortBuffer halfBuffer) {
            this.halfBuffer = halfBuffer;
            return this;
        }

        @NonNull
        public ProgramConfig build() {
            // Uses the builder's current fields; two configs built from one builder share its
            // constants map.
            return new ProgramConfig(this);
        }
    }
}
