/*
 * Builds a fixed GPU graph for one 256×256 frame. A camera-input stage feeds the four-channel yuv
 * tensor. Six convolution-plus-pooling steps shrink it to 4×4, and an unpadded convolution brings
 * it to 2×2. Upsampling steps alternating with convolutions then grow it back to 256×256, and a
 * softmax stage writes one channel into Y. Every tensor is a region of the single buffer w, and
 * every weight and bias range is a consecutive slice of one parameter array. Each encoder
 * convolution writes into the back half of a concat tensor and the matching upsampling fills its
 * front half, so decoder convolutions read the joined channels without a copy.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

/**
 * Declares no fields: every Operand is a constructor local handed to GraphBuilder, and the three
 * getters only return constants.
 */
@Keep
public class NHW_C4_CheckEspresso_UNET_YCbCrA_IRImax_staged_2019_02_11 extends AbstractNetwork {

    /**
     * The uuid goes to the superclass before any operand or stage is built.
     */
    public NHW_C4_CheckEspresso_UNET_YCbCrA_IRImax_staged_2019_02_11(String uuid) {
        super(uuid);

        // One shared buffer; every tensor below is a region of it, some regions overlap.
        Operand w = GraphBuilder.operand()
                .setSize(0x32c600)
                .build();

        // Region lengths are element counts equal to the shape product, here 4·256·256 = 262144 =
        // 0x40000. Regions are packed end to end in this order: yuv, Y, concat_M, down_conv3_0,
        // concat_0, and so on up to concat_4, then down_conv3_5, mid_conv, the up_conv3 tensors
        // and conv1_M_M. Resizing one region means shifting every later start.
        Operand yuv = GraphBuilder.operand()
                .shape(1, 4, 256, 256)
                .region(w, 0x000000, 0x040000)
                .build();

        // Y occupies 0x40000 to 0x50000, right after yuv. It is both the camera stage's input and
        // the softmax stage's output channel.
        Operand Y = GraphBuilder.operand()
                .shape(1, 1, 256, 256)
                .region(w, 0x040000, 0x010000)
                .build();

        // Pooled encoder outputs: each down_conv3 tensor has half the height and width of the one
        // before, for example 8·128·128 = 0x20000. Each ends exactly where the concat region of
        // the same scale begins, here 0x170000.
        Operand down_conv3_0 = GraphBuilder.operand()
                .shape(1, 8, 128, 128)
                .region(w, 0x150000, 0x020000)
                .build();

        Operand down_conv3_1 = GraphBuilder.operand()
                .shape(1, 16, 64, 64)
                .region(w, 0x1f0000, 0x010000)
                .build();

        Operand down_conv3_2 = GraphBuilder.operand()
                .shape(1, 32, 32, 32)
                .region(w, 0x240000, 0x008000)
                .build();

        Operand down_conv3_3 = GraphBuilder.operand()
                .shape(1, 48, 16, 16)
                .region(w, 0x260000, 0x003000)
                .build();

        Operand down_conv3_4 = GraphBuilder.operand()
                .shape(1, 64, 8, 8)
                .region(w, 0x26b000, 0x001000)
                .build();

        // 96·4·4 = 0x600. From here the decoder's own outputs (mid_conv through conv1_M_M) follow
        // one another with no gaps, ending at 0x2ec600.
        Operand down_conv3_5 = GraphBuilder.operand()
                .shape(1, 96, 4, 4)
                .region(w, 0x26f000, 0x000600)
                .build();

        // 2×2 because its convolution has no padding: 4 − 3 + 1 = 2.
        Operand mid_conv = GraphBuilder.operand()
                .shape(1, 128, 2, 2)
                .region(w, 0x26f600, 0x000200)
                .build();

        // Holds mid_conv after doubling, so 128·4·4 = 0x800.
        Operand up_conv3_5 = GraphBuilder.operand()
                .shape(1, 128, 4, 4)
                .region(w, 0x26f800, 0x000800)
                .build();

        Operand up_conv3_4 = GraphBuilder.operand()
                .shape(1, 96, 4, 4)
                .region(w, 0x270000, 0x000600)
                .build();

        // 192 channels: 96 upsampled plus 96 from the encoder, 192·8·8 = 0x3000. It starts at the
        // same address as up_conv2_4.
        Operand concat_4 = GraphBuilder.operand()
                .shape(1, 192, 8, 8)
                .region(w, 0x26c000, 0x003000)
                .build();

        // The sliceOf offset is a channel index. The front half starts at channel 0, so its region
        // start equals concat_4's.
        Operand up_conv2_4 = GraphBuilder.operand()
                .shape(1, 96, 8, 8)
                .region(w, 0x26c000, 0x001800)
                .sliceOf(concat_4, 0x000000)
                .build();

        // A channel offset of 0x60 = 96 in channel-major layout puts this half 96·8·8 = 0x1800
        // elements after concat_4, at 0x26d800. The region start and the slice offset must agree.
        Operand up_conv1_4 = GraphBuilder.operand()
                .shape(1, 96, 8, 8)
                .region(w, 0x26d800, 0x001800)
                .sliceOf(concat_4, 0x000060)
                .build();

        Operand up_conv3_3 = GraphBuilder.operand()
                .shape(1, 64, 8, 8)
                .region(w, 0x270600, 0x001000)
                .build();

        // 128·16·16 = 0x8000. Its two 64-channel halves are split at channel 0x40, that is 64·256
        // = 0x4000 elements in.
        Operand concat_3 = GraphBuilder.operand()
                .shape(1, 128, 16, 16)
                .region(w, 0x263000, 0x008000)
                .build();

        Operand up_conv2_3 = GraphBuilder.operand()
                .shape(1, 64, 16, 16)
                .region(w, 0x263000, 0x004000)
                .sliceOf(concat_3, 0x000000)
                .build();

        Operand up_conv1_3 = GraphBuilder.operand()
                .shape(1, 64, 16, 16)
                .region(w, 0x267000, 0x004000)
                .sliceOf(concat_3, 0x000040)
                .build();

        Operand up_conv3_2 = GraphBuilder.operand()
                .shape(1, 48, 16, 16)
                .region(w, 0x271600, 0x003000)
                .build();

        // 96·32·32 = 0x18000. The back half begins 48·1024 = 0xc000 elements in, at 0x254000.
        Operand concat_2 = GraphBuilder.operand()
                .shape(1, 96, 32, 32)
                .region(w, 0x248000, 0x018000)
                .build();

        Operand up_conv2_2 = GraphBuilder.operand()
                .shape(1, 48, 32, 32)
                .region(w, 0x248000, 0x00c000)
                .sliceOf(concat_2, 0x000000)
                .build();

        Operand up_conv1_2 = GraphBuilder.operand()
                .shape(1, 48, 32, 32)
                .region(w, 0x254000, 0x00c000)
                .sliceOf(concat_2, 0x000030)
                .build();

        Operand up_conv3_1 = GraphBuilder.operand()
                .shape(1, 32, 32, 32)
                .region(w, 0x274600, 0x008000)
                .build();

        // 64·64·64 = 0x40000. The back half begins 32·4096 = 0x20000 elements in, at 0x220000.
        Operand concat_1 = GraphBuilder.operand()
                .shape(1, 64, 64, 64)
                .region(w, 0x200000, 0x040000)
                .build();

        Operand up_conv2_1 = GraphBuilder.operand()
                .shape(1, 32, 64, 64)
                .region(w, 0x200000, 0x020000)
                .sliceOf(concat_1, 0x000000)
                .build();

        Operand up_conv1_1 = GraphBuilder.operand()
                .shape(1, 32, 64, 64)
                .region(w, 0x220000, 0x020000)
                .sliceOf(concat_1, 0x000020)
                .build();

        Operand up_conv3_0 = GraphBuilder.operand()
                .shape(1, 16, 64, 64)
                .region(w, 0x27c600, 0x010000)
                .build();

        // 32·128·128 = 0x80000. The back half begins 16·16384 = 0x40000 elements in, at 0x1b0000.
        Operand concat_0 = GraphBuilder.operand()
                .shape(1, 32, 128, 128)
                .region(w, 0x170000, 0x080000)
                .build();

        Operand up_conv2_0 = GraphBuilder.operand()
                .shape(1, 16, 128, 128)
                .region(w, 0x170000, 0x040000)
                .sliceOf(concat_0, 0x000000)
                .build();

        Operand up_conv1_0 = GraphBuilder.operand()
                .shape(1, 16, 128, 128)
                .region(w, 0x1b0000, 0x040000)
                .sliceOf(concat_0, 0x000010)
                .build();

        Operand up_conv3__M = GraphBuilder.operand()
                .shape(1, 8, 128, 128)
                .region(w, 0x28c600, 0x020000)
                .build();

        // The largest tensor, 16·256·256 = 0x100000. Its back half begins 8·65536 = 0x80000
        // elements in, at 0xd0000.
        Operand concat_M = GraphBuilder.operand()
                .shape(1, 16, 256, 256)
                .region(w, 0x050000, 0x100000)
                .build();

        Operand up_conv2_M = GraphBuilder.operand()
                .shape(1, 8, 256, 256)
                .region(w, 0x050000, 0x080000)
                .sliceOf(concat_M, 0x000000)
                .build();

        Operand up_conv1_M = GraphBuilder.operand()
                .shape(1, 8, 256, 256)
                .region(w, 0x0d0000, 0x080000)
                .sliceOf(concat_M, 0x000008)
                .build();

        // Four channels at full resolution, read only by the softmax stage.
        Operand conv1_M_M = GraphBuilder.operand()
                .shape(1, 4, 256, 256)
                .region(w, 0x2ac600, 0x040000)
                .build();

        // The only stage naming Y as input. Every later stage reads a tensor written by a stage
        // added before it.
        GraphBuilder.newBufferedCameraInput()
                .setInput(Y)
                .addOutput(yuv)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_in_YCbCr_layer.float32")
                .add();

        // The weight count is kh·kw·cin·cout = 3·3·4·8 = 288 = 0x120, and the 8 biases follow at
        // 0x120. The next layer's weights start at 0x128, so resizing any layer moves every later
        // offset. The output stays in concat_M's back half until the final convolution reads it.
        GraphBuilder.convolution()
                .input(yuv)
                .output(up_conv1_M)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .weights(0, 0x000120)
                .bias(0x000120, 0x000008)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_0_M.float32")
                .add();

        // 2×2 stride-2 pooling halves 256 to 128. On the encoder path activation(1) is set here,
        // not on the convolution.
        GraphBuilder.pooling()
                .input(up_conv1_M)
                .output(down_conv3_0)
                .kernel(2, 2)
                .padding(0, 0, 0, 0)
                .stride(2, 2)
                .activation(1)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_0_M.float32")
                .add();

        // 3·3·8·16 = 1152 = 0x480 weights at 0x128, then 16 biases at 0x128 + 0x480 = 0x5a8.
        GraphBuilder.convolution()
                .input(down_conv3_0)
                .output(up_conv1_0)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .weights(0x000128, 0x000480)
                .bias(0x0005a8, 0x000010)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_1_M.float32")
                .add();

        GraphBuilder.pooling()
                .input(up_conv1_0)
                .output(down_conv3_1)
                .kernel(2, 2)
                .padding(0, 0, 0, 0)
                .stride(2, 2)
                .activation(1)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_1_M.float32")
                .add();

        // 3·3·16·32 = 4608 = 0x1200 weights at 0x5b8, then 32 biases at 0x17b8.
        GraphBuilder.convolution()
                .input(down_conv3_1)
                .output(up_conv1_1)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .weights(0x0005b8, 0x001200)
                .bias(0x0017b8, 0x000020)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_2_M.float32")
                .add();

        GraphBuilder.pooling()
                .input(up_conv1_1)
                .output(down_conv3_2)
                .kernel(2, 2)
                .padding(0, 0, 0, 0)
                .stride(2, 2)
                .activation(1)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_2_M.float32")
                .add();

        // 3·3·32·48 = 13824 = 0x3600 weights, then 48 biases at 0x4dd8.
        GraphBuilder.convolution()
                .input(down_conv3_2)
                .output(up_conv1_2)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .weights(0x0017d8, 0x003600)
                .bias(0x004dd8, 0x000030)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_3_M.float32")
                .add();

        GraphBuilder.pooling()
                .input(up_conv1_2)
                .output(down_conv3_3)
                .kernel(2, 2)
                .padding(0, 0, 0, 0)
                .stride(2, 2)
                .activation(1)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_3_M.float32")
                .add();

        // 3·3·48·64 = 27648 = 0x6c00 weights, then 64 biases at 0xba08.
        GraphBuilder.convolution()
                .input(down_conv3_3)
                .output(up_conv1_3)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .weights(0x004e08, 0x006c00)
                .bias(0x00ba08, 0x000040)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_4_M.float32")
                .add();

        GraphBuilder.pooling()
                .input(up_conv1_3)
                .output(down_conv3_4)
                .kernel(2, 2)
                .padding(0, 0, 0, 0)
                .stride(2, 2)
                .activation(1)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_4_M.float32")
                .add();

        // 3·3·64·96 = 55296 = 0xd800 weights. The output lands in concat_4's back half for the
        // decoder.
        GraphBuilder.convolution()
                .input(down_conv3_4)
                .output(up_conv1_4)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .weights(0x00ba48, 0x00d800)
                .bias(0x019248, 0x000060)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_5_M.float32")
                .add();

        // The last pooling, 8×8 to 4×4. Its output feeds only the middle convolution.
        GraphBuilder.pooling()
                .input(up_conv1_4)
                .output(down_conv3_5)
                .kernel(2, 2)
                .padding(0, 0, 0, 0)
                .stride(2, 2)
                .activation(1)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_5_M.float32")
                .add();

        // No padding, so 4×4 becomes 2×2. The weights are 3·3·96·128 = 110592 = 0x1b000. From here
        // on, activation(1) sits on the convolutions themselves.
        GraphBuilder.convolution()
                .input(down_conv3_5)
                .output(mid_conv)
                .kernel(3, 3)
                .padding(0, 0, 0, 0)
                .stride(1, 1)
                .activation(1)
                .weights(0x0192a8, 0x01b000)
                .bias(0x0342a8, 0x000080)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_mid_conv__M_M.float32")
                .add();

        // Doubles 2×2 to 4×4 and keeps all 128 channels.
        GraphBuilder.upsampling()
                .input(mid_conv)
                .output(up_conv3_5)
                .scale(2, 2)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_mid_upsampling_.float32")
                .add();

        // Maps 128 to 96 channels, so after doubling it matches the encoder's 96×8×8 half of
        // concat_4. The weights are 3·3·128·96 = 0x1b000.
        GraphBuilder.convolution()
                .input(up_conv3_5)
                .output(up_conv3_4)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .activation(1)
                .weights(0x034328, 0x01b000)
                .bias(0x04f328, 0x000060)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_5_M_M.float32")
                .add();

        // Fills concat_4's front half. The back half was written by the encoder convolution whose
        // output is up_conv1_4.
        GraphBuilder.upsampling()
                .input(up_conv3_4)
                .output(up_conv2_4)
                .scale(2, 2)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_5.float32")
                .add();

        // Reads all 192 channels of concat_4: 3·3·192·64 = 110592 = 0x1b000 weights.
        GraphBuilder.convolution()
                .input(concat_4)
                .output(up_conv3_3)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .activation(1)
                .weights(0x04f388, 0x01b000)
                .bias(0x06a388, 0x000040)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_4_M_M.float32")
                .add();

        // Doubling to 16×16 fills concat_3's front half beside the encoder's up_conv1_3.
        GraphBuilder.upsampling()
                .input(up_conv3_3)
                .output(up_conv2_3)
                .scale(2, 2)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_4.float32")
                .add();

        // 3·3·128·48 = 55296 = 0xd800 weights, then 48 biases at 0x77bc8.
        GraphBuilder.convolution()
                .input(concat_3)
                .output(up_conv3_2)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .activation(1)
                .weights(0x06a3c8, 0x00d800)
                .bias(0x077bc8, 0x000030)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_3_M_M.float32")
                .add();

        GraphBuilder.upsampling()
                .input(up_conv3_2)
                .output(up_conv2_2)
                .scale(2, 2)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_3.float32")
                .add();

        // 3·3·96·32 = 27648 = 0x6c00 weights, then 32 biases.
        GraphBuilder.convolution()
                .input(concat_2)
                .output(up_conv3_1)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .activation(1)
                .weights(0x077bf8, 0x006c00)
                .bias(0x07e7f8, 0x000020)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_2_M_M.float32")
                .add();

        GraphBuilder.upsampling()
                .input(up_conv3_1)
                .output(up_conv2_1)
                .scale(2, 2)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_2.float32")
                .add();

        // 3·3·64·16 = 9216 = 0x2400 weights, then 16 biases.
        GraphBuilder.convolution()
                .input(concat_1)
                .output(up_conv3_0)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .activation(1)
                .weights(0x07e818, 0x002400)
                .bias(0x080c18, 0x000010)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_1_M_M.float32")
                .add();

        GraphBuilder.upsampling()
                .input(up_conv3_0)
                .output(up_conv2_0)
                .scale(2, 2)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_1.float32")
                .add();

        // 3·3·32·8 = 2304 = 0x900 weights, then 8 biases at 0x81528.
        GraphBuilder.convolution()
                .input(concat_0)
                .output(up_conv3__M)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .activation(1)
                .weights(0x080c28, 0x000900)
                .bias(0x081528, 0x000008)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_0_M_M.float32")
                .add();

        // Doubling 128 to 256 fills concat_M's front half next to the output of the very first
        // convolution.
        GraphBuilder.upsampling()
                .input(up_conv3__M)
                .output(up_conv2_M)
                .scale(2, 2)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_0.float32")
                .add();

        // 3·3·16·4 = 576 = 0x240 weights, then 4 biases ending the parameter ranges at 0x81774. No
        // activation is set on this stage.
        GraphBuilder.convolution()
                .input(concat_M)
                .output(conv1_M_M)
                .kernel(3, 3)
                .padding(1, 1, 1, 1)
                .stride(1, 1)
                .weights(0x081530, 0x000240)
                .bias(0x081770, 0x000004)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_out_convolution.float32")
                .add();

        // Reads the four channels of conv1_M_M and targets channel 1 of Y. That is the same value
        // getMaskChannel returns.
        GraphBuilder.newSoftMax()
                .setInput(conv1_M_M)
                .setOutputChannel(Y, 1)
                .name("operation_YCbCrA_IRI_UNET_relu_activation_reshape_M.float32")
                .add();
    }

    /**
     * 256 matches the width of the yuv and Y planes.
     */
    @Override
    public int getInputSizeX() {
        return 256;
    }

    /**
     * 256 matches the height of the yuv and Y planes.
     */
    @Override
    public int getInputSizeY() {
        return 256;
    }

    /**
     * Returns the same channel index passed to setOutputChannel on the softmax stage.
     */
    @Override
    public int getMaskChannel() {
        return 1;
    }
}
