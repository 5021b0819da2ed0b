/*
 * Builds, in the constructor, an encoder-decoder segmentation graph for 96x96 frames on the base
 * class's network, and reports its input size. Every tensor is a view into one float buffer, and
 * each concatenation is made by placing two producer tensors side by side inside a combined
 * tensor, so no copy step is needed. Three conv-plus-pool stages shrink 96 to 48 to 24 to 12.
 * Three dilated convolutions grow the map back to 96, then a two-channel convolution and a softmax
 * follow. The softmax writes into the fourth channel of the graph's own input, so each run sees
 * the last mask beside the camera's three channels.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

@Keep
public class Segmentation_BrowBackground_NCHW_2019_1_7 extends AbstractNetwork {
    public Segmentation_BrowBackground_NCHW_2019_1_7(String weightsFile) {
        // The base constructor has already created the network and loaded the weights file, so the
        // setWeight and setBias offsets below refer to weights the network already holds.
        super(weightsFile);

        // every tensor below is a view into this one shared buffer
        Operand memory = network.newTensorBuilder().setSize(331776).build();
        // Offsets are counts of floats in the shared buffer, and one 96x96 channel is 9216 floats,
        // so this input spans 0 to 36864. The regions follow one another: combined_output to
        // 147456, pool_0 to 165888, combined_decoder_0 to 211968, pool_1 to 218880,
        // encoder_conv_2_0 to 237312, combined_decoder_1 to 262656, combined_decoder_2 to 271872,
        // and the last ends at 313344, inside the 331776-float buffer.
        Operand combined_input = network.newTensorBuilder().setShape(1, 4, 96, 96).setSource(memory, 0, 1 * 4 * 96 * 96).build();
        // Channels 0 to 2 of combined_input, filled by the camera input below.
        Operand operation_Brow__input = network.newTensorBuilder().setShape(1, 3, 96, 96).setSource(memory, 0, 1 * 3 * 96 * 96).setView(combined_input, 0).build();
        // Channel 3 of combined_input (27648 = 3 x 9216); the first convolution reads whatever the
        // softmax last wrote here as its fourth input channel.
        Operand operation_Brow__output = network.newTensorBuilder().setShape(1, 1, 96, 96).setSource(memory, 27648, 1 * 1 * 96 * 96).setView(combined_input, 3).build();
        Operand operation_Brow__pool_0 = network.newTensorBuilder().setShape(1, 8, 48, 48).setSource(memory, 147456, 1 * 8 * 48 * 48).build();
        Operand operation_Brow__pool_1 = network.newTensorBuilder().setShape(1, 12, 24, 24).setSource(memory, 211968, 1 * 12 * 24 * 24).build();
        Operand operation_Brow__encoder_conv_2_0_M_M = network.newTensorBuilder().setShape(1, 32, 24, 24).setSource(memory, 218880, 1 * 32 * 24 * 24).build();
        Operand operation_Brow__mid_conv_0_M_M = network.newTensorBuilder().setShape(1, 64, 12, 12).setSource(memory, 271872, 1 * 64 * 12 * 12).build();
        Operand operation_Brow__mid_conv_1_M_M = network.newTensorBuilder().setShape(1, 64, 12, 12).setSource(memory, 281088, 1 * 64 * 12 * 12).build();
        Operand operation_Brow__decoder_conv_2_0_M_M = network.newTensorBuilder().setShape(1, 32, 12, 12).setSource(memory, 290304, 1 * 32 * 12 * 12).build();
        Operand combined_decoder_2 = network.newTensorBuilder().setShape(1, 64, 12, 12).setSource(memory, 262656, 1 * 64 * 12 * 12).build();
        // The decoder output fills channels 0 to 31 and pool_2 fills channels 32 to 63 (262656 +
        // 32 x 144 = 267264), so the next upsampling reads both as one 64-channel input.
        Operand operation_Brow__decoder_conv_2_1_M_M = network.newTensorBuilder().setShape(1, 32, 12, 12).setSource(memory, 262656, 1 * 32 * 12 * 12).setView(combined_decoder_2, 0).build();
        Operand operation_Brow__pool_2 = network.newTensorBuilder().setShape(1, 32, 12, 12).setSource(memory, 267264, 1 * 32 * 12 * 12).setView(combined_decoder_2, 32).build();
        Operand combined_decoder_1 = network.newTensorBuilder().setShape(1, 44, 24, 24).setSource(memory, 237312, 1 * 44 * 24 * 24).build();
        // Same pattern at 24x24: 12 upsampled channels, then 32 encoder channels at 237312 + 12 x
        // 576 = 244224, 44 in all.
        Operand operation_Brow__upsampling_2_M = network.newTensorBuilder().setShape(1, 12, 24, 24).setSource(memory, 237312, 1 * 12 * 24 * 24).setView(combined_decoder_1, 0).build();
        Operand operation_Brow__encoder_conv_2_1_M_M = network.newTensorBuilder().setShape(1, 32, 24, 24).setSource(memory, 244224, 1 * 32 * 24 * 24).setView(combined_decoder_1, 12).build();
        Operand combined_decoder_0 = network.newTensorBuilder().setShape(1, 20, 48, 48).setSource(memory, 165888, 1 * 20 * 48 * 48).build();
        // At 48x48: 8 upsampled channels, then 12 encoder channels at 165888 + 8 x 2304 = 184320,
        // 20 in all.
        Operand operation_Brow__upsampling_1_M = network.newTensorBuilder().setShape(1, 8, 48, 48).setSource(memory, 165888, 1 * 8 * 48 * 48).setView(combined_decoder_0, 0).build();
        Operand operation_Brow__encoder_conv_1_0_M_M = network.newTensorBuilder().setShape(1, 12, 48, 48).setSource(memory, 184320, 1 * 12 * 48 * 48).setView(combined_decoder_0, 8).build();
        Operand combined_output = network.newTensorBuilder().setShape(1, 12, 96, 96).setSource(memory, 36864, 1 * 12 * 96 * 96).build();
        // At 96x96: 4 upsampled channels, then 8 encoder channels at 36864 + 4 x 9216 = 73728,
        // giving the output convolution's 12 inputs.
        Operand operation_Brow__upsampling_0_M = network.newTensorBuilder().setShape(1, 4, 96, 96).setSource(memory, 36864, 1 * 4 * 96 * 96).setView(combined_output, 0).build();
        Operand operation_Brow__encoder_conv_0_0_M_M = network.newTensorBuilder().setShape(1, 8, 96, 96).setSource(memory, 73728, 1 * 8 * 96 * 96).setView(combined_output, 4).build();
        Operand operation_Brow__out_convolution = network.newTensorBuilder().setShape(1, 2, 96, 96).setSource(memory, 294912, 1 * 2 * 96 * 96).build();

        network.newCameraInput().addOutput(operation_Brow__input).setOutputName("operation_Brow__input.float32").build();
        // Weights and biases run back to back. This layer's 4 x 8 x 3 x 3 = 288 weights start at 0
        // and its 8 biases at 288, so the next layer starts at 296; the chain ends with the last
        // bias at 108086.
        network.newConvolution().setInput(combined_input).addOutput(operation_Brow__encoder_conv_0_0_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(0, 4 * 8 * 3 * 3).setBias(288, 8).setOutputName("operation_Brow__encoder_conv_0_0_M_M.float32").build();
        // A 2x2 pool with stride 2 halves each side, so 96x96 becomes 48x48.
        network.newPoolingFactory().setInput(operation_Brow__encoder_conv_0_0_M_M).addOutput(operation_Brow__pool_0).setKernelSize(2, 2).setPadding(0, 0, 0, 0).setStride(2, 2).setOutputName("operation_Brow__pool_0.float32").build();
        network.newConvolution().setInput(operation_Brow__pool_0).addOutput(operation_Brow__encoder_conv_1_0_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(296, 8 * 12 * 3 * 3).setBias(1160, 12).setOutputName("operation_Brow__encoder_conv_1_0_M_M.float32").build();
        network.newPoolingFactory().setInput(operation_Brow__encoder_conv_1_0_M_M).addOutput(operation_Brow__pool_1).setKernelSize(2, 2).setPadding(0, 0, 0, 0).setStride(2, 2).setOutputName("operation_Brow__pool_1.float32").build();
        network.newConvolution().setInput(operation_Brow__pool_1).addOutput(operation_Brow__encoder_conv_2_0_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(1172, 12 * 32 * 3 * 3).setBias(4628, 32).setOutputName("operation_Brow__encoder_conv_2_0_M_M.float32").build();
        // This output lands directly in combined_decoder_1 as the 24x24 skip connection and is
        // also pooled below.
        network.newConvolution().setInput(operation_Brow__encoder_conv_2_0_M_M).addOutput(operation_Brow__encoder_conv_2_1_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(4660, 32 * 32 * 3 * 3).setBias(13876, 32).setOutputName("operation_Brow__encoder_conv_2_1_M_M.float32").build();
        network.newPoolingFactory().setInput(operation_Brow__encoder_conv_2_1_M_M).addOutput(operation_Brow__pool_2).setKernelSize(2, 2).setPadding(0, 0, 0, 0).setStride(2, 2).setOutputName("operation_Brow__pool_2.float32").build();
        network.newConvolution().setInput(operation_Brow__pool_2).addOutput(operation_Brow__mid_conv_0_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(13908, 32 * 64 * 3 * 3).setBias(32340, 64).setOutputName("operation_Brow__mid_conv_0_M_M.float32").build();
        network.newConvolution().setInput(operation_Brow__mid_conv_0_M_M).addOutput(operation_Brow__mid_conv_1_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(32404, 64 * 64 * 3 * 3).setBias(69268, 64).setOutputName("operation_Brow__mid_conv_1_M_M.float32").build();
        network.newConvolution().setInput(operation_Brow__mid_conv_1_M_M).addOutput(operation_Brow__decoder_conv_2_0_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(69332, 64 * 32 * 3 * 3).setBias(87764, 32).setOutputName("operation_Brow__decoder_conv_2_0_M_M.float32").build();
        network.newConvolution().setInput(operation_Brow__decoder_conv_2_0_M_M).addOutput(operation_Brow__decoder_conv_2_1_M_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setGroups(1).setWeight(87796, 32 * 32 * 3 * 3).setBias(97012, 32).setOutputName("operation_Brow__decoder_conv_2_1_M_M.float32").build();
        // setDilation(2, 2) doubles each side: a 12x12 input gives 24x24, written into the first
        // 12 channels of combined_decoder_1.
        network.newConvolution().setInput(combined_decoder_2).addOutput(operation_Brow__upsampling_2_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setDilation(2, 2).setGroups(1).setWeight(97044, 64 * 12 * 3 * 3).setBias(103956, 12).setOutputName("operation_Brow__upsampling_2_M.float32").build();
        // Turns 24x24 into 48x48, written to the first 8 channels of combined_decoder_0.
        network.newConvolution().setInput(combined_decoder_1).addOutput(operation_Brow__upsampling_1_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setDilation(2, 2).setGroups(1).setWeight(103968, 44 * 8 * 3 * 3).setBias(107136, 8).setOutputName("operation_Brow__upsampling_1_M.float32").build();
        network.newConvolution().setInput(combined_decoder_0).addOutput(operation_Brow__upsampling_0_M).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setDilation(2, 2).setGroups(1).setWeight(107144, 20 * 4 * 3 * 3).setBias(107864, 4).setOutputName("operation_Brow__upsampling_0_M.float32").build();
        // Reduces the 12 channels to two scores per pixel at full size.
        network.newConvolution().setInput(combined_output).addOutput(operation_Brow__out_convolution).setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setWeight(107868, 12 * 2 * 3 * 3).setBias(108084, 2).setOutputName("operation_Brow__out_convolution.float32").build();
        // The result goes to operation_Brow__output, the view on channel 3 of combined_input,
        // which closes the feedback loop.
        network.newSoftMax().setInput(operation_Brow__out_convolution).setOutputChannel(operation_Brow__output, 1).setOutputName("operation_Brow__output.float32").build();
    }

    public int getMaskChannel() {
        return 0;
    }

    /**
     * Matches the 96x96 tensor shapes above; changing this alone does not resize the graph.
     */
    public int getInputSizeX() {
        return 96;
    }

    public int getInputSizeY() {
        return 96;
    }

}
