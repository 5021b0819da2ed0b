/*
 * Collects tensor settings through chained setters and turns them into one Operand in build(),
 * which picks one of four Network factory calls based on which fields were set. The many alias
 * methods only forward to setShape, setInput or setSecondInput, so they share the same fields and
 * a later call overwrites an earlier one. Dimensions that are never set stay at the int default of
 * 0.
 */
package nn;

import androidx.annotation.NonNull;

import gpu.compute.Operand;

public class TensorBuilder {
    private final Network graph;
    /**
     * Set only by setSize and never cleared, so once it is true every later build() on this
     * builder returns createTensor(size).
     */
    private boolean hasSize;
    private Operand secondInput;
    private Operand input;
    private int inputOffset;
    private int height;
    private int channels;
    private int width;
    private int batch;
    private int secondOffset;
    private int size;

    TensorBuilder(Network graph) {
        this.graph = graph;
    }

    /**
     * setSize wins over everything, then setInput, then the shape alone.
     */
    @NonNull
    public Operand build() {
        if (hasSize) {
            return graph.createTensor(size);
        }

        if (input != null) {
            // Dimensions go in batch, channels, height, width order; for example setShape(1, 3, 8,
            // 8) gives {1, 3, 8, 8}.
            int[] sizes = new int[]{batch, channels, height, width};
            if (graph.isArm()) {
                // On ARM, input must be a BufferOperand. size here holds the inputSize from
                // setInput, and both offset and size count floats.
                return graph.createResized(input, sizes, inputOffset, size);
            } else {
                // This path does not pass input on; secondInput and secondOffset are read only
                // here, when an input was set and graph.isArm() is false.
                if (secondInput == null) {
                    return graph.createTensorAuto(sizes);
                } else {
                    return graph.createReshaped(secondInput, sizes, secondOffset);
                }
            }
        }

        // Reached when neither setSize nor any setInput alias was called, so a secondInput set
        // earlier has no effect here.
        return graph.createTensorFromShape(new int[]{batch, channels, height, width});
    }


    @NonNull
    public TensorBuilder setSize(int size) {
        this.hasSize = true;
        this.size = size;
        return this;
    }


    @NonNull
    public TensorBuilder setShape(int batch, int channels, int height, int width) {
        // Each call replaces all four dimensions; shape and withShape land here too.
        this.batch = batch;
        this.channels = channels;
        this.height = height;
        this.width = width;
        return this;
    }

    public TensorBuilder setSecondInput(@NonNull Operand secondInput, int secondOffset) {
        // channelView, sharedAt, sliceOf, alias and setView all come here, and their channel
        // argument is stored as secondOffset.
        this.secondInput = secondInput;
        this.secondOffset = secondOffset;
        return this;
    }

    @NonNull
    public TensorBuilder setInput(@NonNull Operand input, int inputOffset, int inputSize) {
        // A later call replaces both the operand and its offset rather than adding a second
        // source.
        this.input = input;
        this.inputOffset = inputOffset;
        // Reuses size without setting hasSize; a later setSize replaces it and makes build()
        // ignore the input.
        this.size = inputSize;
        return this;
    }

    // The words the network files build tensors with.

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
        // storage, slice, fromBuffer, region, view and setSource all forward unchanged, so their
        // third argument ends up in the same size field that setSize uses.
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
