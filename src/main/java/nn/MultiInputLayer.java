/*
 * Gathers an input operand, an input count and one or more outputs, then on execute builds a
 * ProgramConfig carrying the count as the INPUT_NUM constant and registers it through the
 * network's addCameraInput under the output name. Setters return this so calls chain.
 */
package nn;

import androidx.annotation.NonNull;

import compute.ProgramConfig;

import gpu.compute.Operand;

import java.util.ArrayList;
import java.util.List;

public class MultiInputLayer extends Layer {

    private final Network graph;
    private final List<Operand> outputs = new ArrayList<>();

    private int inputNum;

    private Operand input;
    private String outputName;

    public MultiInputLayer(Network graph) {
        this.graph = graph;
    }

    public MultiInputLayer setInputNum(int n) {
        inputNum = n;
        return this;
    }

    @NonNull
    public MultiInputLayer addOutput(@NonNull Operand operand) {
        outputs.add(operand);
        return this;
    }

    @NonNull
    public MultiInputLayer setOutputName(@NonNull String outputName) {
        this.outputName = outputName;
        return this;
    }

    public void execute() {
        // Only the output list is checked; input may still be null and inputNum stays 0 when not
        // set.
        if (outputs.isEmpty()) {
            throw new RuntimeException("Cannot find Output Operand");
        }

        final ProgramConfig config = new ProgramConfig.Builder()
                .input(input)
                .constant("INPUT_NUM", inputNum)
                .outputs(outputs)
                .build();

        graph.addCameraInput(config, outputName);
    }

    @NonNull
    public MultiInputLayer setInput(@NonNull Operand input) {
        this.input = input;
        return this;
    }
}
