/*
 * Gathers an input, a list of outputs, X and Y scales and a name, then execute() packs them into a
 * ProgramConfig and registers an unpooling step with the Network through addUnPooling. The alias
 * methods only forward to setInput, addOutput and setScale.
 */
package nn;

import androidx.annotation.NonNull;

import compute.ProgramConfig;

import gpu.compute.Operand;

import java.util.ArrayList;
import java.util.List;

public class UnPoolingBuilder extends Layer {
    private final Network graph;
    /**
     * Never cleared, so outputs added before one execute() are still passed by any later execute()
     * on the same builder.
     */
    private final List<Operand> outputs = new ArrayList<>();
    private int scaleX;
    private Operand input;
    private String name;
    private int scaleY;

    UnPoolingBuilder(Network graph) {
        this.graph = graph;
    }

    @NonNull
    public UnPoolingBuilder setScale(int x, int y) {
        // x feeds the first kernelSize argument and y the second; setScale(2, 3) gives
        // kernelSize(2, 3).
        this.scaleX = x;
        this.scaleY = y;
        return this;
    }

    public void execute() {
        // The unpooling op reads the scale where the other ops read their kernel size.
        ProgramConfig config = new ProgramConfig.Builder()
                .input(input)
                .outputs(outputs)
                .kernelSize(scaleX, scaleY)
                .build();
        // name is passed as stored, which is null when setOutputName was never called.
        graph.addUnPooling(config, name);
    }

    @NonNull
    public UnPoolingBuilder setInput(@NonNull Operand input) {
        this.input = input;
        return this;
    }

    @NonNull
    public UnPoolingBuilder setOutputName(@NonNull String name) {
        this.name = name;
        return this;
    }

    @NonNull
    public UnPoolingBuilder addOutput(@NonNull Operand output) {
        // Outputs keep the order of these calls.
        this.outputs.add(output);
        return this;
    }


    // The words the network files build upsamplings with.

    @NonNull
    public UnPoolingBuilder input(@NonNull Operand input) {
        return setInput(input);
    }

    @NonNull
    public UnPoolingBuilder from(@NonNull Operand input) {
        return setInput(input);
    }

    @NonNull
    public UnPoolingBuilder output(@NonNull Operand output) {
        // Like to and setOutput, this appends rather than replacing outputs already added.
        return addOutput(output);
    }

    @NonNull
    public UnPoolingBuilder to(@NonNull Operand output) {
        return addOutput(output);
    }

    @NonNull
    public UnPoolingBuilder setOutput(@NonNull Operand output) {
        return addOutput(output);
    }

    @NonNull
    public UnPoolingBuilder scale(int first, int second) {
        return setScale(first, second);
    }
}
