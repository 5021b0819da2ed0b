/*
 * Accumulates the settings of one 2D convolution through chained setters, checks them in execute
 * and registers the result with the network through addConvolution2D. execute needs input, at
 * least one output, a kernel size and positive weight and bias sizes; stride and dilation default
 * to 1, padding and groups to 0. Weight, bias and alpha are offset/size pairs passed as shader
 * constants along with the half-float buffer given at construction, and the short alias methods at
 * the end only forward to the setters.
 */
package nn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import compute.ProgramConfig;
import compute.ReduceValidator;

import gpu.compute.Operand;
import gpu.compute.OperandArrays;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class ConvolutionLayer extends Layer{

    private final Network graph;

    /**
     * Outputs are appended, never replaced; each addOutput-style call adds one more target and
     * execute requires at least one.
     */
    private final List<Operand> outputs = new ArrayList<>();
    /**
     * Passed as-is into the ProgramConfig built by execute, with the weight, bias and alpha
     * offsets and sizes handed along as constants.
     */
    private final ShortBuffer halfBuffer;

    @Nullable
    private String outputName;

    private Operand input;

    private int dilationY = 1;
    private int dilationX = 1;
    /**
     * Alpha offset and size are not checked in execute and stay 0 when setAlpha is never called.
     */
    private int alphaOffset;
    private int alphaSize;

    private int weightOffset;
    private int weightSize;

    private int biasOffset;
    private int biasSize;

    private int kernelWidth;
    private int kernelHeight;

    /**
     * 0 reaches the config unless setGroups or one of its aliases sets it.
     */
    private int groups = 0;

    private int strideX = 1;
    private int strideY = 1;

    private int padXStart;
    private int padXEnd;
    private int padYStart;
    private int padYEnd;


    /**
     * Package-private, so only code in package nn can create a convolution layer.
     */
    ConvolutionLayer(@NonNull Network graph, @NonNull ShortBuffer halfBuffer) {
        this.graph = graph;
        this.halfBuffer = halfBuffer;
    }

    @NonNull
    public ConvolutionLayer setDilation(int dx, int dy) {
        dilationX = dx;
        dilationY = dy;
        return this;
    }

    @NonNull
    public ConvolutionLayer setGroups(int n) {
        groups = n;
        return this;
    }

    @NonNull
    public ConvolutionLayer setAlpha(int offset, int size) {
        alphaOffset = offset;
        alphaSize = size;
        return this;
    }

    @NonNull
    public ConvolutionLayer setPadding(int xStart, int xEnd, int yStart, int yEnd) {
        padXStart = xStart;
        padXEnd = xEnd;
        padYStart = yStart;
        padYEnd = yEnd;
        return this;
    }

    @NonNull
    public ConvolutionLayer setInput(@NonNull Operand input) {
        this.input = input;
        return this;
    }

    public void execute() {
        // Each check throws before anything reaches the graph, so a half-configured layer
        // registers nothing; zero offsets are accepted but zero sizes are not.
        if (kernelWidth <= 0 || kernelHeight <= 0) {
            throw new RuntimeException("Wrong kernel size in Convolution");
        }
        if (strideX <= 0 || strideY <= 0) {
            throw new RuntimeException("Wrong stride size in Convolution");
        }
        if (padXStart < 0 || padXEnd < 0 || padYStart < 0 || padYEnd < 0) {
            throw new RuntimeException("Wrong padding size in Convolution");
        }
        if (weightOffset < 0 || biasOffset < 0 ) {
            throw new RuntimeException("Wrong offsets in Convolution");
        }
        if (weightSize <= 0 || biasSize <= 0) {
            throw new RuntimeException("Wrong sizes in Convolution");
        }
        if (input == null) {
            throw new RuntimeException("IN Operand Cannot be NULL");
        }
        if (outputs.isEmpty()) {
            throw new RuntimeException("OUTS Operands list Cannot be EMPTY");
        }

        // Every output must share the first output's width and height, e.g. outputs of 32x32 and
        // 32x16 throw; channel counts are not compared.
        if (outputs.size() > 1) { // validate outputs
            int width = outputs.get(0).getWidth();
            int height = outputs.get(0).getHeight();
            for (int i = 1; i < outputs.size(); i++) {
                if (outputs.get(i).getWidth() != width || outputs.get(i).getHeight() != height) {
                    throw new RuntimeException("Convolution outputs must be same size");
                }
            }
        }

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int outputWidth = outputs.get(0).getWidth();
        int outputHeight = outputs.get(0).getHeight();

        final int[] padding = OperandArrays.newQuad(padXStart, padXEnd, padYStart, padYEnd);
        final int[] stride = OperandArrays.newSizePair(strideX, strideY);
        final int[] kernelSize = OperandArrays.newPair(kernelWidth, kernelHeight);

        // The input extent is scaled by dilation before validation, e.g. width 32 with dilationX 2
        // is passed as 64.
        ReduceValidator.validateReduce("CONVOLUTION", inputWidth * dilationX, inputHeight * dilationY,
                outputWidth, outputHeight, kernelSize, stride, padding);

        final ProgramConfig config = new ProgramConfig.Builder()
                .input(input)
                .outputs(outputs)
                .groups(groups)
                .kernelSize(kernelWidth, kernelHeight)
                .stride(strideX, strideY)
                .padding(padXStart, padXEnd, padYStart, padYEnd)
                .dilation(dilationX, dilationY)
                .constant("WEIGHT_OFFSET", weightOffset)
                .constant("WEIGHT_SIZE", weightSize)
                .constant("BIAS_OFFSET", biasOffset)
                .constant("BIAS_SIZE", biasSize)
                .constant("ALPHA_OFFSET", alphaOffset)
                .constant("ALPHA_SIZE", alphaSize)
                .halfBuffer(halfBuffer)
                .build();

        // outputName may be null, as its setter allows.
        graph.addConvolution2D(config, outputName);
    }

    @NonNull
    public ConvolutionLayer setOutputName(@Nullable String outputName) {
        this.outputName = outputName;
        return this;
    }

    @NonNull
    public ConvolutionLayer setBias(int offset, int size) {
        biasOffset = offset;
        biasSize = size;
        return this;
    }

    @NonNull
    public ConvolutionLayer addOutput(@NonNull Operand output) {
        outputs.add(output);
        return this;
    }

    @NonNull
    public ConvolutionLayer setKernelSize(int kw, int kh) {
        kernelWidth = kw;
        kernelHeight = kh;
        return this;
    }

    @NonNull
    public ConvolutionLayer setStride(int sw, int sh) {
        strideX = sw;
        strideY = sh;
        return this;
    }

    @NonNull
    public ConvolutionLayer setWeight(int offset, int size) {
        weightOffset = offset;
        weightSize = size;
        return this;
    }

    // The words the network files build convolutions with.

    @NonNull
    public ConvolutionLayer input(@NonNull Operand input) {
        return setInput(input);
    }

    @NonNull
    public ConvolutionLayer from(@NonNull Operand input) {
        return setInput(input);
    }

    @NonNull
    public ConvolutionLayer output(@NonNull Operand output) {
        return addOutput(output);
    }

    @NonNull
    public ConvolutionLayer to(@NonNull Operand output) {
        return addOutput(output);
    }

    /**
     * Adds another output rather than replacing earlier ones.
     */
    @NonNull
    public ConvolutionLayer setOutput(@NonNull Operand output) {
        return addOutput(output);
    }

    @NonNull
    public ConvolutionLayer kernel(int first, int second) {
        return setKernelSize(first, second);
    }

    @NonNull
    public ConvolutionLayer kernelSize(int first, int second) {
        return setKernelSize(first, second);
    }

    @NonNull
    public ConvolutionLayer padding(int first, int second, int third, int fourth) {
        return setPadding(first, second, third, fourth);
    }

    @NonNull
    public ConvolutionLayer stride(int first, int second) {
        return setStride(first, second);
    }

    /**
     * Forwards to setGroups, so the value lands in the config's groups setting.
     */
    @NonNull
    public ConvolutionLayer activation(int n) {
        return setGroups(n);
    }

    @NonNull
    public ConvolutionLayer groups(int n) {
        return setGroups(n);
    }

    @NonNull
    public ConvolutionLayer setBitWidth(int n) {
        return setGroups(n);
    }

    @NonNull
    public ConvolutionLayer weights(int offset, int size) {
        return setWeight(offset, size);
    }

    @NonNull
    public ConvolutionLayer weightsRange(int offset, int size) {
        return setWeight(offset, size);
    }

    @NonNull
    public ConvolutionLayer bias(int offset, int size) {
        return setBias(offset, size);
    }

    @NonNull
    public ConvolutionLayer biasRange(int offset, int size) {
        return setBias(offset, size);
    }

    /**
     * The scale range is stored as the alpha offset and size, reaching the shader as ALPHA_OFFSET
     * and ALPHA_SIZE.
     */
    @NonNull
    public ConvolutionLayer scaleRange(int offset, int size) {
        return setAlpha(offset, size);
    }
}
