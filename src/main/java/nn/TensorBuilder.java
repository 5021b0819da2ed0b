package nn;

import androidx.annotation.NonNull;

import gpu.compute.Operand;

public class TensorBuilder {
    private final Network graph;
    private boolean hasSourceIndex;
    private Operand secondInput;
    private Operand input;
    private int inputOffset;
    private int width;
    private int height;
    private int channels;
    private int batch;
    private int secondOffset;
    private int sourceIndex;

    TensorBuilder(Network graph) {
        this.graph = graph;
    }

    /**
     * setSourceIndex wins over everything, then setInput, then the shape alone.
     */
    @NonNull
    public Operand build() {
        if (hasSourceIndex) {
            return graph.createTensor(sourceIndex);
        }

        if (input != null) {
            int[] sizes = new int[]{batch, height, width, channels};
            if (graph.isArm()) {
                // On ARM, input must be a BufferOperand. sourceIndex here holds the inputSize from
                // setInput, and both offset and size count floats.
                return graph.createResized(input, sizes, inputOffset, sourceIndex);
            } else {
                // Off ARM without a second input, input is not used and a new tensor of this shape
                // is allocated.
                if (secondInput == null) {
                    return graph.createTensorAuto(sizes);
                } else {
                    // secondInput must be a TextureOperand or the cast in createReshaped throws.
                    return graph.createReshaped(secondInput, sizes, secondOffset);
                }
            }
        }

        return graph.createTensorFromShape(new int[]{batch, height, width, channels});
    }


    @NonNull
    public TensorBuilder setSourceIndex(int index) {
        this.hasSourceIndex = true;
        this.sourceIndex = index;
        return this;
    }


    @NonNull
    public TensorBuilder setShape(int batch, int height, int width, int channels) {
        this.batch = batch;
        this.height = height;
        this.width = width;
        this.channels = channels;
        return this;
    }

    public TensorBuilder setSecondInput(@NonNull Operand secondInput, int secondOffset) {
        this.secondInput = secondInput;
        this.secondOffset = secondOffset;
        return this;
    }

    @NonNull
    public TensorBuilder setInput(@NonNull Operand input, int inputOffset, int inputSize) {
        this.input = input;
        this.inputOffset = inputOffset;
        // Reuses sourceIndex as the size without setting hasSourceIndex; a later setSourceIndex
        // replaces it and makes build() ignore the input.
        this.sourceIndex = inputSize;
        return this;
    }

    // The words the network files build tensors with.

    @NonNull
    public TensorBuilder size(int size) {
        return setSourceIndex(size);
    }

    @NonNull
    public TensorBuilder sized(int size) {
        return setSourceIndex(size);
    }

    @NonNull
    public TensorBuilder withSize(int size) {
        return setSourceIndex(size);
    }

    @NonNull
    public TensorBuilder allocate(int size) {
        return setSourceIndex(size);
    }

    @NonNull
    public TensorBuilder setSize(int size) {
        return setSourceIndex(size);
    }

    @NonNull
    public TensorBuilder shape(int batch, int channels, int height, int width) {
        return setShape(batch, channels, height, width);
    }

    @NonNull
    public TensorBuilder withShape(int batch, int channels, int height, int width) {
        return setShape(batch, channels, height, width);
    }

    @NonNull
    public TensorBuilder storage(@NonNull Operand memory, int offset, int size) {
        return setInput(memory, offset, size);
    }

    @NonNull
    public TensorBuilder slice(@NonNull Operand memory, int offset, int size) {
        return setInput(memory, offset, size);
    }

    @NonNull
    public TensorBuilder fromBuffer(@NonNull Operand memory, int offset, int size) {
        return setInput(memory, offset, size);
    }

    @NonNull
    public TensorBuilder region(@NonNull Operand memory, int offset, int size) {
        return setInput(memory, offset, size);
    }

    @NonNull
    public TensorBuilder view(@NonNull Operand memory, int offset, int size) {
        return setInput(memory, offset, size);
    }

    @NonNull
    public TensorBuilder setSource(@NonNull Operand memory, int offset, int size) {
        return setInput(memory, offset, size);
    }

    @NonNull
    public TensorBuilder channelView(@NonNull Operand parent, int channel) {
        return setSecondInput(parent, channel);
    }

    @NonNull
    public TensorBuilder channelsOf(@NonNull Operand parent, int channel) {
        return setSecondInput(parent, channel);
    }

    @NonNull
    public TensorBuilder sharedWith(@NonNull Operand parent, int channel) {
        return setSecondInput(parent, channel);
    }

    @NonNull
    public TensorBuilder sharedAt(@NonNull Operand parent, int channel) {
        return setSecondInput(parent, channel);
    }

    @NonNull
    public TensorBuilder sliceOf(@NonNull Operand parent, int channel) {
        return setSecondInput(parent, channel);
    }

    @NonNull
    public TensorBuilder alias(@NonNull Operand parent, int channel) {
        return setSecondInput(parent, channel);
    }

    @NonNull
    public TensorBuilder setView(@NonNull Operand parent, int channel) {
        return setSecondInput(parent, channel);
    }
}
