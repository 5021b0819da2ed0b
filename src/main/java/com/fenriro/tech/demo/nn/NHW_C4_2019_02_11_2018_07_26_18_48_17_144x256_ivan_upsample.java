/*
 * Builds a per-pixel mask network for 144x256 frames and reports its input size and mask channel.
 * The constructor lays out every tensor as a slice of one shared block, then registers operations
 * in data-flow order. A camera input stage fills the 4-channel input. Six conv-plus-pooling stages
 * shrink it to 1x1, and five upsample-plus-conv stages grow it back, each joined to the matching
 * encoder conv output. A final conv and softmax write into background, which the input stage also
 * reads.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

@Keep
public class NHW_C4_2019_02_11_2018_07_26_18_48_17_144x256_ivan_upsample extends AbstractNetwork {

    /**
     * Each op is added after the op that writes its input, so reordering these add calls breaks
     * the data flow; background is the exception, being read first and written last.
     */
    public NHW_C4_2019_02_11_2018_07_26_18_48_17_144x256_ivan_upsample(String name) {
        super(name);

        // All tensors are views into one shared memory block; the concatN tensors hold the
        // upsampled decoder output and the encoder output side by side along the channels.
        Operand image = nn.operand().setSize(2800000).build();
        // Offsets and sizes count elements: 1*4*144*256 = 147456, so background starts at 147456.
        // Each tensor that is not a channel view starts where the previous one ends (background
        // ends at 184320, where concat0 starts; outConvolution ends at 2652544, below the 2800000
        // total), so resizing one tensor means shifting every later offset.
        Operand foreground = nn.operand().shape(1, 4, 144, 256).storage(image, 0, 147456).build();
        // Read by the camera input stage and written by the final softmax, so when ops run in the
        // order added, the input stage sees the mask left by the previous run.
        Operand background = nn.operand().shape(1, 1, 144, 256).storage(image, 147456, 36864).build();
        Operand encoderRelu0 = nn.operand().shape(1, 16, 72, 128).storage(image, 1363968, 147456).build();
        Operand encoderRelu1 = nn.operand().shape(1, 24, 36, 64).storage(image, 1953792, 55296).build();
        Operand encoderRelu2 = nn.operand().shape(1, 32, 18, 32).storage(image, 2156544, 18432).build();
        Operand encoderRelu3 = nn.operand().shape(1, 64, 9, 16).storage(image, 2239488, 9216).build();
        Operand encoderRelu4 = nn.operand().shape(1, 96, 3, 4).storage(image, 2271744, 1152).build();
        Operand encoderRelu5 = nn.operand().shape(1, 128, 1, 1).storage(image, 2275968, 128).build();
        Operand decoderConv5 = nn.operand().shape(1, 128, 1, 1).storage(image, 2276096, 128).build();
        // A concat tensor's two channel views are consecutive blocks: channels 0-127 at 2272896
        // and channels 128-255 at 2272896 + 128*3*4 = 2274432. Each view's offset must therefore
        // equal the concat start plus its first channel times height times width.
        Operand concat5 = nn.operand().shape(1, 256, 3, 4).storage(image, 2272896, 3072).build();
        // Filled by upsampling decoderConv5, while relUnited6 is filled by encoder conv 5, so
        // concat5 is complete without a copy step.
        Operand relUnited5 = nn.operand().shape(1, 128, 3, 4).storage(image, 2272896, 1536).channelView(concat5, 0).build();
        Operand relUnited6 = nn.operand().shape(1, 128, 3, 4).storage(image, 2274432, 1536).channelView(concat5, 128).build();
        Operand decoderConv4 = nn.operand().shape(1, 64, 3, 4).storage(image, 2276224, 768).build();
        Operand concat4 = nn.operand().shape(1, 160, 9, 16).storage(image, 2248704, 23040).build();
        Operand relUnited9 = nn.operand().shape(1, 64, 9, 16).storage(image, 2248704, 9216).channelView(concat4, 0).build();
        Operand relUnited10 = nn.operand().shape(1, 96, 9, 16).storage(image, 2257920, 13824).channelView(concat4, 64).build();
        Operand decoderConv3 = nn.operand().shape(1, 48, 9, 16).storage(image, 2276992, 6912).build();
        Operand concat3 = nn.operand().shape(1, 112, 18, 32).storage(image, 2174976, 64512).build();
        Operand relUnited13 = nn.operand().shape(1, 48, 18, 32).storage(image, 2174976, 27648).channelView(concat3, 0).build();
        Operand relUnited14 = nn.operand().shape(1, 64, 18, 32).storage(image, 2202624, 36864).channelView(concat3, 48).build();
        Operand decoderConv2 = nn.operand().shape(1, 32, 18, 32).storage(image, 2283904, 18432).build();
        Operand concat2 = nn.operand().shape(1, 64, 36, 64).storage(image, 2009088, 147456).build();
        Operand relUnited17 = nn.operand().shape(1, 32, 36, 64).storage(image, 2009088, 73728).channelView(concat2, 0).build();
        Operand relUnited18 = nn.operand().shape(1, 32, 36, 64).storage(image, 2082816, 73728).channelView(concat2, 32).build();
        Operand decoderConv1 = nn.operand().shape(1, 24, 36, 64).storage(image, 2302336, 55296).build();
        Operand concat1 = nn.operand().shape(1, 48, 72, 128).storage(image, 1511424, 442368).build();
        Operand relUnited21 = nn.operand().shape(1, 24, 72, 128).storage(image, 1511424, 221184).channelView(concat1, 0).build();
        Operand relUnited22 = nn.operand().shape(1, 24, 72, 128).storage(image, 1732608, 221184).channelView(concat1, 24).build();
        Operand decoderConv0 = nn.operand().shape(1, 16, 72, 128).storage(image, 2357632, 147456).build();
        Operand concat0 = nn.operand().shape(1, 32, 144, 256).storage(image, 184320, 1179648).build();
        Operand relUnited25 = nn.operand().shape(1, 16, 144, 256).storage(image, 184320, 589824).channelView(concat0, 0).build();
        Operand relUnited26 = nn.operand().shape(1, 16, 144, 256).storage(image, 774144, 589824).channelView(concat0, 16).build();
        Operand outConvolution = nn.operand().shape(1, 4, 144, 256).storage(image, 2505088, 147456).build();
        // Fills foreground, the 4-channel network input, with background given as this stage's
        // input.
        nn.newBufferedCameraInput().setInput(background).addOutput(foreground).name("operation_144x256_2018_07_19_dana_filtered_input.float32").add();
        // Encoder convs write straight into the second half of a concat tensor, which puts the
        // skip connection in place. Weights and biases are packed back to back in one parameter
        // array: 16*4*3*3 = 576 weights at 0, then 16 biases at 576, so the next weights start at
        // 592.
        nn.conv().input(foreground).output(relUnited26).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weights(0, 576).bias(576, 16).name("operation_144x256_2018_07_19_dana_filtered__encoder_conv_0_M.float32").add();
        // A 2x2 window with stride 2 halves each side: 144x256 becomes 72x128, and four such
        // stages reach 9x16.
        nn.pooling().input(relUnited26).output(encoderRelu0).kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2).activation(1).name("operation_144x256_2018_07_19_dana_filtered__encoder_relu_0_M.float32").add();
        nn.conv().input(encoderRelu0).output(relUnited22).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weights(592, 3456).bias(4048, 24).name("operation_144x256_2018_07_19_dana_filtered__encoder_conv_1_M.float32").add();
        nn.pooling().input(relUnited22).output(encoderRelu1).kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2).activation(1).name("operation_144x256_2018_07_19_dana_filtered__encoder_relu_1_M.float32").add();
        nn.conv().input(encoderRelu1).output(relUnited18).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weights(4072, 6912).bias(10984, 32).name("operation_144x256_2018_07_19_dana_filtered__encoder_conv_2_M.float32").add();
        nn.pooling().input(relUnited18).output(encoderRelu2).kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2).activation(1).name("operation_144x256_2018_07_19_dana_filtered__encoder_relu_2_M.float32").add();
        nn.conv().input(encoderRelu2).output(relUnited14).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weights(11016, 18432).bias(29448, 64).name("operation_144x256_2018_07_19_dana_filtered__encoder_conv_3_M.float32").add();
        nn.pooling().input(relUnited14).output(encoderRelu3).kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2).activation(1).name("operation_144x256_2018_07_19_dana_filtered__encoder_relu_3_M.float32").add();
        nn.conv().input(encoderRelu3).output(relUnited10).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weights(29512, 55296).bias(84808, 96).name("operation_144x256_2018_07_19_dana_filtered__encoder_conv_4_M.float32").add();
        // 9 rows cannot be halved evenly, so the last two pools use a 3x4 window and stride
        // instead: 9x16 becomes 3x4, and then 3x4 becomes 1x1.
        nn.pooling().input(relUnited10).output(encoderRelu4).kernel(3, 4).padding(0, 0, 0, 0).stride(3, 4).activation(1).name("operation_144x256_2018_07_19_dana_filtered__encoder_relu_4_M.float32").add();
        nn.conv().input(encoderRelu4).output(relUnited6).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weights(84904, 110592).bias(195496, 128).name("operation_144x256_2018_07_19_dana_filtered__encoder_conv_5_M.float32").add();
        nn.pooling().input(relUnited6).output(encoderRelu5).kernel(3, 4).padding(0, 0, 0, 0).stride(3, 4).activation(1).name("operation_144x256_2018_07_19_dana_filtered__encoder_relu_5_M.float32").add();
        // A 1x1 conv at the bottleneck holds 128*128 = 16384 weights, starting right after encoder
        // conv 5's biases at 195496 + 128 = 195624.
        nn.conv().input(encoderRelu5).output(decoderConv5).kernel(1, 1).padding(0, 0, 0, 0).stride(1, 1).activation(1).weights(195624, 16384).bias(212008, 128).name("operation_144x256_2018_07_19_dana_filtered__decoder_conv_5_M_M.float32").add();
        // Upsampling scales mirror the pool strides in reverse: 1x1 to 3x4, 3x4 to 9x16, then x2
        // three times back to 144x256. Each upsampled size therefore equals the declared shape of
        // its target view.
        nn.upsampling().input(decoderConv5).output(relUnited5).scale(3, 4).name("operation_144x256_2018_07_19_dana_filtered__upsampling_5.float32").add();
        // Decoder convs read the whole concat tensor: 256 channels in and 64 out give 64*256*9 =
        // 147456 weights.
        nn.conv().input(concat5).output(decoderConv4).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).activation(1).weights(212136, 147456).bias(359592, 64).name("operation_144x256_2018_07_19_dana_filtered__decoder_conv_4_M_M.float32").add();
        nn.upsampling().input(decoderConv4).output(relUnited9).scale(3, 4).name("operation_144x256_2018_07_19_dana_filtered__upsampling_4.float32").add();
        nn.conv().input(concat4).output(decoderConv3).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).activation(1).weights(359656, 69120).bias(428776, 48).name("operation_144x256_2018_07_19_dana_filtered__decoder_conv_3_M_M.float32").add();
        nn.upsampling().input(decoderConv3).output(relUnited13).scale(2, 2).name("operation_144x256_2018_07_19_dana_filtered__upsampling_3.float32").add();
        nn.conv().input(concat3).output(decoderConv2).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).activation(1).weights(428824, 32256).bias(461080, 32).name("operation_144x256_2018_07_19_dana_filtered__decoder_conv_2_M_M.float32").add();
        nn.upsampling().input(decoderConv2).output(relUnited17).scale(2, 2).name("operation_144x256_2018_07_19_dana_filtered__upsampling_2.float32").add();
        nn.conv().input(concat2).output(decoderConv1).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).activation(1).weights(461112, 13824).bias(474936, 24).name("operation_144x256_2018_07_19_dana_filtered__decoder_conv_1_M_M.float32").add();
        nn.upsampling().input(decoderConv1).output(relUnited21).scale(2, 2).name("operation_144x256_2018_07_19_dana_filtered__upsampling_1.float32").add();
        nn.conv().input(concat1).output(decoderConv0).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).activation(1).weights(474960, 6912).bias(481872, 16).name("operation_144x256_2018_07_19_dana_filtered__decoder_conv_0_M_M.float32").add();
        nn.upsampling().input(decoderConv0).output(relUnited25).scale(2, 2).name("operation_144x256_2018_07_19_dana_filtered__upsampling_0.float32").add();
        // Maps 32 channels to 4 with 4*32*9 = 1152 weights. Its biases end at 483040 + 4 = 483044,
        // the total parameter count this graph reads.
        nn.conv().input(concat0).output(outConvolution).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weights(481888, 1152).bias(483040, 4).name("operation_144x256_2018_07_19_dana_filtered_out_convolution.float32").add();
        // Only channel 1 of the softmax result is stored, into background. That index must stay
        // equal to getMaskChannel.
        nn.newSoftMax().setInput(outConvolution).setOutputChannel(background, 1).name("operation_144x256_2018_07_19_dana_filtered_output.float32").add();
    }

    @Override
    public int getInputSizeX() {
        // Must equal the width of foreground and of every full-resolution tensor.
        return 256;
    }

    @Override
    public int getInputSizeY() {
        // Must equal the height of foreground, which is 144, the value that the pooling chain
        // divides down to 1.
        return 144;
    }

    @Override
    public int getMaskChannel() {
        // Matches the channel index passed to setOutputChannel for background, where the mask is
        // written.
        return 1;
    }
}
