package nn;

import androidx.annotation.NonNull;

import compute.ProgramConfig;

import gpu.compute.Operand;

import java.util.ArrayList;
import java.util.List;

public class UnPoolingBuilder extends Layer {
    private final Network graph;
    private final List<Operand> extraInputs = new ArrayList<>();
    private int sizeX;
    private Operand input;
    private String name;
    private int sizeY;

    UnPoolingBuilder(Network graph) {
        this.graph = graph;
    }

    @NonNull
    public UnPoolingBuilder setSize(int x, int y) {
        this.sizeX = x;
        this.sizeY = y;
        return this;
    }

    /**
     * Builds from the fields as they are now, so anything not set goes in as null or 0. The name
     * may be null, matching addUnPooling's nullable comment.
     */
    public void addToNetwork() {
        ProgramConfig config = new ProgramConfig.Builder()
                .setInput(input)
                .setExtraInputs(extraInputs)
                .setSize(sizeX, sizeY)
                .build();
        graph.addUnPooling(config, name);
    }

    @NonNull
    public UnPoolingBuilder setInput(@NonNull Operand input) {
        this.input = input;
        return this;
    }

    @NonNull
    public UnPoolingBuilder setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    @NonNull
    @Override
    public UnPoolingBuilder setOutputName(@NonNull String outputName) {
        return setName(outputName);
    }

    @Override
    public void execute() {
        addToNetwork();
    }

    @NonNull
    public UnPoolingBuilder addInput(@NonNull Operand source) {
        // Extra inputs keep the order of these calls.
        this.extraInputs.add(source);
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
        return addInput(output);
    }

    @NonNull
    public UnPoolingBuilder to(@NonNull Operand output) {
        return addInput(output);
    }

    @NonNull
    public UnPoolingBuilder setOutput(@NonNull Operand output) {
        return addInput(output);
    }

    @NonNull
    public UnPoolingBuilder scale(int first, int second) {
        return setSize(first, second);
    }

    @NonNull
    public UnPoolingBuilder setScale(int first, int second) {
        return setSize(first, second);
    }
}
