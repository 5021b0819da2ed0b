/*
 * Collects an input and one or more outputs and, on execute, registers them with the network
 * through addBufferedCameraInput under the output name.
 */
package nn;

import androidx.annotation.NonNull;

import compute.ProgramConfig;

import gpu.compute.Operand;

import java.util.ArrayList;
import java.util.List;

public class SinkLayer extends Layer {

    private final Network graph;
    private final List<Operand> outputs = new ArrayList<>();

    private Operand input;
    private String outputName;

    public SinkLayer(Network graph) {
        this.graph = graph;
    }

    @NonNull
    public SinkLayer addOutput(@NonNull Operand operand) {
        outputs.add(operand);
        return this;
    }

    @NonNull
    public SinkLayer setOutputName(@NonNull String outputName) {
        this.outputName = outputName;
        return this;
    }

    public void execute() {
        // Only an empty output list is rejected; a null input reaches the builder unchecked.
        if (outputs.isEmpty()) {
            throw new RuntimeException("Cannot find Output Operand");
        }

        final ProgramConfig config = new ProgramConfig.Builder()
                .input(input)
                .outputs(outputs)
                .build();

        graph.addBufferedCameraInput(config, outputName);
    }

    @NonNull
    public SinkLayer setInput(@NonNull Operand input) {
        this.input = input;
        return this;
    }
}
