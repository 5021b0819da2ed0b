/*
 * Declares a fixed image network over one 128x128 frame. A camera step fills a 4-channel tensor.
 * Convolutions and five 2x2 max poolings shrink it to 4x4 while channels grow from 4 to 128, then
 * convolutions and five 2x upsamplings bring it back to 4 channels at 128x128. A softmax writes
 * one channel into the single-channel mask. Every tensor is a fixed slice of one shared buffer,
 * and every layer reads a fixed range of one shared parameter index space, all set up in the
 * constructor; the getters return the input size and mask channel the graph was built with.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

@Keep
public class NHW_C4_2019_02_13_Lip_128x128_v01_PrunerFine_2019_02_12__0_9767310 extends AbstractNetwork {

    /**
     * Steps are declared in data-flow order: each one reads the tensor that the step just above it
     * wrote, and none reads an earlier one, so inserting a layer means re-pointing its neighbours'
     * input and output.
     */
    public NHW_C4_2019_02_13_Lip_128x128_v01_PrunerFine_2019_02_12__0_9767310(String tmpDirectory) {
        super(tmpDirectory);

        // Buffers
        Operand wholeBuffer = GraphBuilder.tensor().setSize(785408).build();
        // Written by the camera step and read by the first convolution.
        Operand input = GraphBuilder.tensor().shape(1,4,128,128).slice(wholeBuffer, 0,65536).build();
        // mask is the single-channel 128x128 result that the output step writes into.
        Operand mask = GraphBuilder.tensor().shape(1,1,128,128).slice(wholeBuffer, 65536,16384).build();

        // Same shape as input, because a 3x3 kernel with padding 1 and stride 1 keeps width and
        // height: 128 + 2 - 3 + 1 = 128.
        Operand input_1 = GraphBuilder.tensor().shape(1,4,128,128).slice(wholeBuffer, 81920,65536).build();

        // 2x2 pooling at stride 2 halves each side and keeps the channels, so 4*64*64 = 16384
        // elements.
        Operand max_pooling2d_1 = GraphBuilder.tensor().shape(1,4,64,64).slice(wholeBuffer, 147456,16384).build();

        Operand downs__1_2 = GraphBuilder.tensor().shape(1,8,64,64).slice(wholeBuffer, 163840,32768).build();
        Operand max_pooling2d_2 = GraphBuilder.tensor().shape(1,8,32,32).slice(wholeBuffer, 196608,8192).build();

        Operand downs_2_2 = GraphBuilder.tensor().shape(1,16,32,32).slice(wholeBuffer, 204800,16384).build();
        Operand max_pooling2d_3 = GraphBuilder.tensor().shape(1,16,16,16).slice(wholeBuffer, 221184,4096).build();

        Operand downs_3_2 = GraphBuilder.tensor().shape(1,32,16,16).slice(wholeBuffer, 225280,8192).build();
        Operand max_pooling2d_4 = GraphBuilder.tensor().shape(1,32,8,8).slice(wholeBuffer, 233472,2048).build();

        Operand downs_4_2 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 235520,4096).build();
        // down_s1 to down_s4 each get their own 64*8*8 = 4096 slice, so no convolution writes into
        // the tensor it reads.
        Operand down_s1 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 239616,4096).build();
        Operand down_s2 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 243712,4096).build();
        Operand down_s3 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 247808,4096).build();
        Operand down_s4 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 251904,4096).build();
        Operand max_pooling2d_5 = GraphBuilder.tensor().shape(1,64,4,4).slice(wholeBuffer, 256000,1024).build();

        // Deepest point: 128 channels at 4x4, 2048 elements.
        Operand down_s5 = GraphBuilder.tensor().shape(1,128,4,4).slice(wholeBuffer, 257024,2048).build();
        Operand up_s0 = GraphBuilder.tensor().shape(1,64,4,4).slice(wholeBuffer, 259072,1024).build();
        Operand up_s01 = GraphBuilder.tensor().shape(1,64,4,4).slice(wholeBuffer, 260096,1024).build();
        // Upsampling by 2 turns 4x4 into 8x8 and keeps the 64 channels: 64*8*8 = 4096.
        Operand up_sampling2d_1 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 261120,4096).build();

        Operand up_s1 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 265216,4096).build();
        Operand up_s2 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 269312,4096).build();
        Operand up_s3 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 273408,4096).build();
        Operand up_s4 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 277504,4096).build();
        Operand ups_0_1_2 = GraphBuilder.tensor().shape(1,64,8,8).slice(wholeBuffer, 281600,4096).build();
        Operand up_sampling2d_2 = GraphBuilder.tensor().shape(1,64,16,16).slice(wholeBuffer, 285696,16384).build();

        Operand ups_1_2 = GraphBuilder.tensor().shape(1,32,16,16).slice(wholeBuffer, 302080,8192).build();
        Operand up_sampling2d_3 = GraphBuilder.tensor().shape(1,32,32,32).slice(wholeBuffer, 310272,32768).build();

        Operand ups_2_2 = GraphBuilder.tensor().shape(1,16,32,32).slice(wholeBuffer, 343040,16384).build();
        Operand up_sampling2d_4 = GraphBuilder.tensor().shape(1,16,64,64).slice(wholeBuffer, 359424,65536).build();

        Operand ups_3_2 = GraphBuilder.tensor().shape(1,8,64,64).slice(wholeBuffer, 424960,32768).build();
        // Largest slice, 8*128*128 = 131072 elements, sized by the last upsampling back to full
        // resolution.
        Operand up_sampling2d_5 = GraphBuilder.tensor().shape(1,8,128,128).slice(wholeBuffer, 457728,131072).build();

        Operand ups_4_2 = GraphBuilder.tensor().shape(1,4,128,128).slice(wholeBuffer, 588800,65536).build();
        // Four channels at full resolution; the softmax step reads these and writes one of them to
        // mask.
        Operand activation_1_1 = GraphBuilder.tensor().shape(1,4,128,128).slice(wholeBuffer, 654336,65536).build();

        // The camera step names mask as its input and input as its output, so mask is handed to it
        // here and also written by the softmax at the end.
        GraphBuilder.newCameraInput().setInput(mask).addOutput(input).fileName("operation_input_1.float32").build();
        // Parameter ranges are (offset, count) pairs in one shared index space. They run weights,
        // then bias, then scale, then the next layer's weights. Here the weights take 144 = 4 out
        // * 4 in * 3*3, bias starts at 144 and scale at 148, so the next convolution starts at
        // 152. Weight counts follow out*in*kh*kw throughout; that one uses 8*4*9 = 288.
        GraphBuilder.convolution().input(input).output(input_1).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(0,144).biasRange(144,4).scaleRange(148,4).fileName("operation_conv2d_downs__0_1_M_M.float32").build();
        GraphBuilder.pooling().input(input_1).output(max_pooling2d_1).kernel(2,2).padding(0,0,0,0).stride(2,2).fileName("operation_max_pooling2d_1.float32").build();
        // Second convolution: 8 out * 4 in * 9 = 288 weights from 152, bias at 152 + 288 = 440,
        // scale at 448, next layer at 456.
        GraphBuilder.convolution().input(max_pooling2d_1).output(downs__1_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(152,288).biasRange(440,8).scaleRange(448,8).fileName("operation_conv2d_downs_1_1_M_M.float32").build();
        GraphBuilder.pooling().input(downs__1_2).output(max_pooling2d_2).kernel(2,2).padding(0,0,0,0).stride(2,2).fileName("operation_max_pooling2d_2.float32").build();
        GraphBuilder.convolution().input(max_pooling2d_2).output(downs_2_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(456,1152).biasRange(1608,16).scaleRange(1624,16).fileName("operation_conv2d_downs_2_1_M_M.float32").build();
        GraphBuilder.pooling().input(downs_2_2).output(max_pooling2d_3).kernel(2,2).padding(0,0,0,0).stride(2,2).fileName("operation_max_pooling2d_3.float32").build();
        GraphBuilder.convolution().input(max_pooling2d_3).output(downs_3_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(1640,4608).biasRange(6248,32).scaleRange(6280,32).fileName("operation_conv2d_downs_3_1_M_M.float32").build();
        GraphBuilder.pooling().input(downs_3_2).output(max_pooling2d_4).kernel(2,2).padding(0,0,0,0).stride(2,2).fileName("operation_max_pooling2d_4.float32").build();
        GraphBuilder.convolution().input(max_pooling2d_4).output(downs_4_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(6312,18432).biasRange(24744,64).scaleRange(24808,64).fileName("operation_conv2d_downs_4_1_M_M.float32").build();
        // Four 64-to-64 convolutions at 8x8 follow. Each uses 36864 weights plus 64 bias and 64
        // scale values, so each range starts 36992 after the last: 24872 + 36992 = 61864.
        GraphBuilder.convolution().input(downs_4_2).output(down_s1).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(24872,36864).biasRange(61736,64).scaleRange(61800,64).fileName("operation_conv2d_down_s1_M_M.float32").build();
        GraphBuilder.convolution().input(down_s1).output(down_s2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(61864,36864).biasRange(98728,64).scaleRange(98792,64).fileName("operation_conv2d_down_s2_M_M.float32").build();
        GraphBuilder.convolution().input(down_s2).output(down_s3).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(98856,36864).biasRange(135720,64).scaleRange(135784,64).fileName("operation_conv2d_down_s3_M_M.float32").build();
        GraphBuilder.convolution().input(down_s3).output(down_s4).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(135848,36864).biasRange(172712,64).scaleRange(172776,64).fileName("operation_conv2d_down_s4_M_M.float32").build();
        GraphBuilder.pooling().input(down_s4).output(max_pooling2d_5).kernel(2,2).padding(0,0,0,0).stride(2,2).fileName("operation_max_pooling2d_5.float32").build();
        // With a 4x4 kernel at stride 1 the output stays 4x4 only if padding totals 3 on each axis
        // (4 + 3 - 4 + 1 = 4); an even kernel cannot be padded equally, hence 1 on one side and 2
        // on the other. Weights are 128*64*16 = 131072.
        GraphBuilder.convolution().input(max_pooling2d_5).output(down_s5).kernelSize(4,4).padding(1,2,1,2).stride(1,1).groups(4).weightsRange(172840,131072).biasRange(303912,128).scaleRange(304040,128).fileName("operation_conv2d_down_s5_M_M.float32").build();
        GraphBuilder.convolution().input(down_s5).output(up_s0).kernelSize(4,4).padding(1,2,1,2).stride(1,1).groups(4).weightsRange(304168,131072).biasRange(435240,64).scaleRange(435304,64).fileName("operation_conv2d_up_s0_M_M.float32").build();
        // 64 in and 64 out with the 4x4 kernel gives 64*64*16 = 65536 weights, half the size of
        // the two layers before it.
        GraphBuilder.convolution().input(up_s0).output(up_s01).kernelSize(4,4).padding(1,2,1,2).stride(1,1).groups(4).weightsRange(435368,65536).biasRange(500904,64).scaleRange(500968,64).fileName("operation_conv2d_up_s01_M_M.float32").build();
        // Back to 8x8. The next five convolutions, up to ups_0_1_2, keep 64 channels with the same
        // 36864-weight size as the 8x8 encoder layers.
        GraphBuilder.upsampling().input(up_s01).output(up_sampling2d_1).scale(2,2).fileName("operation_up_sampling2d_1.float32").build();
        GraphBuilder.convolution().input(up_sampling2d_1).output(up_s1).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(501032,36864).biasRange(537896,64).scaleRange(537960,64).fileName("operation_conv2d_up_s1_M_M.float32").build();
        GraphBuilder.convolution().input(up_s1).output(up_s2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(538024,36864).biasRange(574888,64).scaleRange(574952,64).fileName("operation_conv2d_up_s2_M_M.float32").build();
        GraphBuilder.convolution().input(up_s2).output(up_s3).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(575016,36864).biasRange(611880,64).scaleRange(611944,64).fileName("operation_conv2d_up_s3_M_M.float32").build();
        GraphBuilder.convolution().input(up_s3).output(up_s4).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(612008,36864).biasRange(648872,64).scaleRange(648936,64).fileName("operation_conv2d_up_s4_M_M.float32").build();
        GraphBuilder.convolution().input(up_s4).output(ups_0_1_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(649000,36864).biasRange(685864,64).scaleRange(685928,64).fileName("operation_conv2d_ups_0_1_M_M.float32").build();
        GraphBuilder.upsampling().input(ups_0_1_2).output(up_sampling2d_2).scale(2,2).fileName("operation_up_sampling2d_2.float32").build();
        // Each convolution after an upsampling halves the channels, here 64 to 32 with 32*64*9 =
        // 18432 weights, until 4 remain at 128x128.
        GraphBuilder.convolution().input(up_sampling2d_2).output(ups_1_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(685992,18432).biasRange(704424,32).scaleRange(704456,32).fileName("operation_conv2d_ups_1_1_M_M.float32").build();
        GraphBuilder.upsampling().input(ups_1_2).output(up_sampling2d_3).scale(2,2).fileName("operation_up_sampling2d_3.float32").build();
        GraphBuilder.convolution().input(up_sampling2d_3).output(ups_2_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(704488,4608).biasRange(709096,16).scaleRange(709112,16).fileName("operation_conv2d_ups_2_1_M_M.float32").build();
        GraphBuilder.upsampling().input(ups_2_2).output(up_sampling2d_4).scale(2,2).fileName("operation_up_sampling2d_4.float32").build();
        GraphBuilder.convolution().input(up_sampling2d_4).output(ups_3_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(709128,1152).biasRange(710280,8).scaleRange(710288,8).fileName("operation_conv2d_ups_3_1_M_M.float32").build();
        GraphBuilder.upsampling().input(ups_3_2).output(up_sampling2d_5).scale(2,2).fileName("operation_up_sampling2d_5.float32").build();
        GraphBuilder.convolution().input(up_sampling2d_5).output(ups_4_2).kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(710296,288).biasRange(710584,4).scaleRange(710588,4).fileName("operation_conv2d_ups_4_1_M_M.float32").build();
        // Unlike the others this step sets no groups and no scale range, so it reads only 144
        // weights and 4 bias values; the parameter space ends at 710736 + 4 = 710740.
        GraphBuilder.convolution().input(ups_4_2).output(activation_1_1).kernelSize(3,3).padding(1,1,1,1).stride(1,1).weightsRange(710592,144).biasRange(710736,4).fileName("operation_finalConv.float32").build();
        // The softmax step reads the 4-channel activation_1_1 and writes channel 0 into the
        // 1-channel mask.
        GraphBuilder.newSoftMax().setInput(activation_1_1).setOutputChannel(mask, 0).fileName("operation_activation_1.float32").build();
    }

    @Override
    public int getInputSizeX() {
        // Kept equal to the 128 width used in the input shape.
        return 128;
    }

    @Override
    public int getInputSizeY() {
        // Kept equal to the 128 height used in the input shape.
        return 128;
    }

    @Override
    public int getMaskChannel() {
        // Matches setOutputChannel(mask, 0) in the constructor. Change both together.
        return 0;
    }
}
