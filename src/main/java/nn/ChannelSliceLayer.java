/*
 * Collects an input, a channel-source operand, an output channel index and an output count, then
 * on execute packs them into a ProgramConfig, the index and count as shader constants OUT_CHANNEL
 * and OUTPUT_NUM, and hands it to the network's addSoftMax under the chosen output name. Setters
 * return this so they chain; nothing is checked here, so unset fields reach the config as null or
 * 0.
 */
package nn;

import androidx.annotation.NonNull;

import compute.ProgramConfig;

import gpu.compute.Operand;

public class ChannelSliceLayer extends Layer {

    private final Network graph;

    private String outputName;
    private Operand input;
    private Operand channelSource;
    private int outputNum;
    private int outputChannel;

    public ChannelSliceLayer(Network graph) {
        this.graph = graph;
    }

    @NonNull
    public ChannelSliceLayer setOutputNum(int outputNum) {
        this.outputNum = outputNum;
        return this;
    }

    @NonNull
    public ChannelSliceLayer setInput(@NonNull Operand input) {
        this.input = input;
        return this;
    }

    @NonNull
    public ChannelSliceLayer setOutputChannel(@NonNull Operand channelSource, int outputChannel) {
        this.channelSource = channelSource;
        this.outputChannel = outputChannel;
        return this;
    }

    @NonNull
    public ChannelSliceLayer setOutputName(@NonNull String outputName) {
        this.outputName = outputName;
        return this;
    }

    public void execute() {

        ProgramConfig config = new ProgramConfig.Builder()
                .input(input)
                .channelSource(channelSource)
                .constant("OUT_CHANNEL", outputChannel)
                .constant("OUTPUT_NUM", outputNum)
                .build();

        graph.addSoftMax(config, outputName);

    }
}
