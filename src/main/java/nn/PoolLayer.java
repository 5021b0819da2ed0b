/*
 * Accumulates one pooling step's input, outputs, kernel, stride, padding and groups through
 * chained setters and, on execute, passes them in a ProgramConfig to the network's addMaxPooling
 * under the output name. Unlike ConvolutionLayer, execute performs no checks of its own, so unset
 * kernel sizes reach the config as 0 and a missing input as null; stride defaults to 1 and groups
 * and padding to 0.
 */
package nn;

import androidx.annotation.NonNull;

import compute.ProgramConfig;

import gpu.compute.Operand;

import java.util.ArrayList;
import java.util.List;

public class PoolLayer extends Layer {

    private final Network graph;
    /**
     * Each addOutput call or alias appends; earlier outputs are kept.
     */
    private final List<Operand> outputs = new ArrayList<>();

    private int groups = 0;
    private int kernelWidth;
    private int kernelHeight;

    private int strideX = 1;
    private int strideY = 1;

    private int padXStart;
    private int padXEnd;
    private int padYStart;
    private int padYEnd;

    private Operand input;
    private String outputName;

    public PoolLayer(Network graph) {
        this.graph = graph;
    }

    @NonNull
    public PoolLayer setGroups(int n) {
        groups = n;
        return this;
    }

    @NonNull
    public PoolLayer setKernelSize(int kw, int kh) {
        kernelWidth = kw;
        kernelHeight = kh;
        return this;
    }

    @NonNull
    public PoolLayer setPadding(int xStart, int xEnd, int yStart, int yEnd) {
        padXStart = xStart;
        padXEnd = xEnd;
        padYStart = yStart;
        padYEnd = yEnd;
        return this;
    }

    @NonNull
    public PoolLayer setInput(@NonNull Operand input) {
        this.input = input;
        return this;
    }

    public void execute() {
        final ProgramConfig config = new ProgramConfig.Builder()
                .input(input)
                .outputs(outputs)
                .groups(groups)
                .kernelSize(kernelWidth, kernelHeight)
                .stride(strideX, strideY)
                .padding(padXStart, padXEnd, padYStart, padYEnd)
                .build();

        // outputName is forwarded as set, null if setOutputName was never called.
        graph.addMaxPooling(config, outputName);
    }

    @NonNull
    public PoolLayer setOutputName(@NonNull String outputName) {
        this.outputName = outputName;
        return this;
    }

    @NonNull
    public PoolLayer setStride(int sw, int sh) {
        strideX = sw;
        strideY = sh;
        return this;
    }

    @NonNull
    public PoolLayer addOutput(@NonNull Operand operand) {
        outputs.add(operand);
        return this;
    }

    // The words the network files build poolings with.

    @NonNull
    public PoolLayer input(@NonNull Operand input) {
        return setInput(input);
    }

    @NonNull
    public PoolLayer from(@NonNull Operand input) {
        return setInput(input);
    }

    @NonNull
    public PoolLayer output(@NonNull Operand output) {
        return addOutput(output);
    }

    @NonNull
    public PoolLayer to(@NonNull Operand output) {
        return addOutput(output);
    }

    /**
     * Appends like addOutput; earlier outputs are not replaced.
     */
    @NonNull
    public PoolLayer setOutput(@NonNull Operand output) {
        return addOutput(output);
    }

    @NonNull
    public PoolLayer kernel(int first, int second) {
        return setKernelSize(first, second);
    }

    @NonNull
    public PoolLayer padding(int first, int second, int third, int fourth) {
        return setPadding(first, second, third, fourth);
    }

    @NonNull
    public PoolLayer stride(int first, int second) {
        return setStride(first, second);
    }

    /**
     * Forwards to setGroups, so the value becomes the config's groups setting.
     */
    @NonNull
    public PoolLayer activation(int n) {
        return setGroups(n);
    }
}
