/*
 * Builds a fixed encoder-decoder network for a 256x144 input. The constructor first carves every
 * tensor out of one shared memory operand at fixed element offsets, then uses GraphBuilder to
 * chain a camera input node, 3x3 convolutions, 2x2 max pooling, 2x upsampling and a softmax. Four
 * poolings shrink the grid from 144x256 to 9x16 while channels grow 4, 8, 16, 32, 64. Four
 * upsamplings climb back, and each is followed by a convolution over a buffer that joins the
 * upsampled map with the matching encoder output. Convolution parameters come from consecutive
 * ranges of one packed weight sequence, and the final softmax writes the single-channel mask
 * operand that the camera node also takes as its input.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

@Keep
public class NHW_C4_2019_02_11_epoch_2003_time_1538439193_53_res_256x144x4 extends AbstractNetwork {

    /**
     * Returns 1; the mask operand built in the constructor is likewise declared with one channel,
     * shape (1, 1, 144, 256).
     */
    @Override
    public int getMaskChannel() {
        return 1;
    }

    /**
     * Matches the last dimension, 256, of the input shape. All shapes and offsets in the
     * constructor are literals, so changing this value alone cannot resize the network.
     */
    @Override
    public int getInputSizeX() {
        return 256;
    }

    /**
     * Height 144 matches the third entry of the input shape (1, 4, 144, 256), so shapes list
     * batch, channels, rows, then columns.
     */
    @Override
    public int getInputSizeY() {
        return 144;
    }


    /**
     * weightsPath goes to AbstractNetwork first. Next all operands are declared, and only then the
     * operations that connect them, because each operation refers to operand variables that must
     * already exist.
     */
    public NHW_C4_2019_02_11_epoch_2003_time_1538439193_53_res_256x144x4(final String weightsPath) {
        super(weightsPath);

        // One backing operand of 3838464 elements; every tensor below is a view at an offset into
        // it, with a size equal to its shape's element count, e.g. 4*144*256 = 147456 for the
        // input. Plain tensors sit back to back: the input ends at 147456, where the mask starts,
        // and the mask's 36864 elements end at 184320, where conv2d_251 begins. The last range,
        // conv2d_277, ends at 3691008, inside the total.
        final Operand memory = GraphBuilder.newOperand().setSize(3838464).build();

        final Operand operation_input_11_float32_out = GraphBuilder.newOperand()
        .withShape(1, 4, 144, 256).fromBuffer(memory, 0, 147456).build();

        // Single-channel mask at full resolution. The final softmax writes it and the camera input
        // node takes it as input, so the two ends of the graph share this one operand.
        final Operand operation_mask_out_32_float32_out = GraphBuilder.newOperand()
        .withShape(1, 1, 144, 256).fromBuffer(memory, 147456, 36864).build();

        final Operand operation_conv2d_251_float32_out = GraphBuilder.newOperand()
        .withShape(1, 4, 144, 256).fromBuffer(memory, 184320, 147456).build();

        final Operand operation_conv2d_252_float32_out = GraphBuilder.newOperand()
        .withShape(1, 4, 144, 256).fromBuffer(memory, 331776, 147456).build();

        // Pooling halves each side, 144x256 to 72x128, so 4 channels need 4*72*128 = 36864
        // elements. It starts at 1216512, right after the 144x256 concatenation buffer (479232 +
        // 737280), because the encoder outputs that feed skip connections live inside the
        // concatenation buffers rather than in this running sequence.
        final Operand operation_max_pooling2d_45_float32_out = GraphBuilder.newOperand()
        .withShape(1, 4, 72, 128).fromBuffer(memory, 1216512, 36864).build();

        // After each pooling the next convolutions double the channels, here 4 to 8, giving
        // 8*72*128 = 73728 elements.
        final Operand operation_conv2d_254_float32_out = GraphBuilder.newOperand()
        .withShape(1, 8, 72, 128).fromBuffer(memory, 1253376, 73728).build();

        final Operand operation_conv2d_255_float32_out = GraphBuilder.newOperand()
        .withShape(1, 8, 72, 128).fromBuffer(memory, 1327104, 73728).build();

        final Operand operation_max_pooling2d_46_float32_out = GraphBuilder.newOperand()
        .withShape(1, 8, 36, 64).fromBuffer(memory, 1769472, 18432).build();

        final Operand operation_conv2d_257_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 36, 64).fromBuffer(memory, 1787904, 36864).build();

        final Operand operation_conv2d_258_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 36, 64).fromBuffer(memory, 1824768, 36864).build();

        final Operand operation_max_pooling2d_47_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 18, 32).fromBuffer(memory, 2045952, 9216).build();

        final Operand operation_conv2d_260_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 18, 32).fromBuffer(memory, 2055168, 18432).build();

        final Operand operation_conv2d_261_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 18, 32).fromBuffer(memory, 2073600, 18432).build();

        final Operand operation_max_pooling2d_48_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 9, 16).fromBuffer(memory, 2147328, 4608).build();

        // Deepest level: 64 channels on 9x16 = 144 positions, 9216 elements. conv2d_263 to
        // conv2d_265 all run here with no further pooling.
        final Operand operation_conv2d_263_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 9, 16).fromBuffer(memory, 2151936, 9216).build();

        final Operand operation_conv2d_264_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 9, 16).fromBuffer(memory, 2161152, 9216).build();

        final Operand operation_conv2d_265_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 9, 16).fromBuffer(memory, 2170368, 9216).build();

        // Skip connections: the upsampled features and the encoder output are views
        // into one concatenated buffer, which feeds the next convolution.
        final Operand concat_18x32_out = GraphBuilder.newOperand()
        .withShape(1, 96, 18, 32).fromBuffer(memory, 2092032, 55296).build();

        // Upsampled part of the concatenation, channels 0 to 63. It starts at the concat start,
        // and its 36864 elements are 64 planes of 18*32 = 576, so it ends exactly where channel 64
        // begins.
        final Operand operation_up_sampling2d_41_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 18, 32).fromBuffer(memory, 2092032, 36864).sharedAt(concat_18x32_out, 0).build();

        // conv2d_262 writes straight into channels 64 to 95 of the concatenation: 2092032 + 64*576
        // = 2128896, and 32 more planes reach 2147328, the concat's end. max_pooling2d_48 reads it
        // from here, and it must stay unchanged until conv2d_266 reads the whole buffer.
        final Operand operation_conv2d_262_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 18, 32).fromBuffer(memory, 2128896, 18432).sharedAt(concat_18x32_out, 64).build();

        // Decoder outputs each get a fresh range, starting at 2179584 right after conv2d_265, and
        // no two of these ranges overlap, so no result is overwritten by a later step.
        final Operand operation_conv2d_266_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 18, 32).fromBuffer(memory, 2179584, 36864).build();

        final Operand operation_conv2d_267_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 18, 32).fromBuffer(memory, 2216448, 36864).build();

        final Operand operation_conv2d_268_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 18, 32).fromBuffer(memory, 2253312, 36864).build();

        // 80 channels = 64 upsampled + 16 from conv2d_259; 80*36*64 = 184320 elements starting at
        // 1861632.
        final Operand concat_36x64_out = GraphBuilder.newOperand()
        .withShape(1, 80, 36, 64).fromBuffer(memory, 1861632, 184320).build();

        final Operand operation_up_sampling2d_42_float32_out = GraphBuilder.newOperand()
        .withShape(1, 64, 36, 64).fromBuffer(memory, 1861632, 147456).sharedAt(concat_36x64_out, 0).build();

        // Channels 64 to 79 of the 36x64 concatenation: 1861632 + 64*2304 = 2009088.
        final Operand operation_conv2d_259_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 36, 64).fromBuffer(memory, 2009088, 36864).sharedAt(concat_36x64_out, 64).build();

        final Operand operation_conv2d_269_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 36, 64).fromBuffer(memory, 2290176, 73728).build();

        final Operand operation_conv2d_270_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 36, 64).fromBuffer(memory, 2363904, 73728).build();

        final Operand operation_conv2d_271_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 36, 64).fromBuffer(memory, 2437632, 73728).build();

        // 40 channels = 32 upsampled + 8 from conv2d_256; 40*72*128 = 368640 elements.
        final Operand concat_72x128_out = GraphBuilder.newOperand()
        .withShape(1, 40, 72, 128).fromBuffer(memory, 1400832, 368640).build();

        final Operand operation_up_sampling2d_43_float32_out = GraphBuilder.newOperand()
        .withShape(1, 32, 72, 128).fromBuffer(memory, 1400832, 294912).sharedAt(concat_72x128_out, 0).build();

        // Channels 32 to 39 of the 72x128 concatenation: 1400832 + 32*9216 = 1695744.
        final Operand operation_conv2d_256_float32_out = GraphBuilder.newOperand()
        .withShape(1, 8, 72, 128).fromBuffer(memory, 1695744, 73728).sharedAt(concat_72x128_out, 32).build();

        final Operand operation_conv2d_272_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 72, 128).fromBuffer(memory, 2511360, 147456).build();

        final Operand operation_conv2d_273_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 72, 128).fromBuffer(memory, 2658816, 147456).build();

        final Operand operation_conv2d_274_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 72, 128).fromBuffer(memory, 2806272, 147456).build();

        // 20 channels = 16 upsampled + 4 from conv2d_253; 20*36864 = 737280 elements from 479232.
        final Operand concat_144x256_out = GraphBuilder.newOperand()
        .withShape(1, 20, 144, 256).fromBuffer(memory, 479232, 737280).build();

        final Operand operation_up_sampling2d_44_float32_out = GraphBuilder.newOperand()
        .withShape(1, 16, 144, 256).fromBuffer(memory, 479232, 589824).sharedAt(concat_144x256_out, 0).build();

        // First-level encoder output, placed at channel 16: 479232 + 16*36864 = 1069056. It feeds
        // max_pooling2d_45 now and conv2d_275 later through the concatenation.
        final Operand operation_conv2d_253_float32_out = GraphBuilder.newOperand()
        .withShape(1, 4, 144, 256).fromBuffer(memory, 1069056, 147456).sharedAt(concat_144x256_out, 16).build();

        // Full-resolution decoder narrows to 8 channels here; conv2d_277 then brings it to 4 for
        // the softmax.
        final Operand operation_conv2d_275_float32_out = GraphBuilder.newOperand()
        .withShape(1, 8, 144, 256).fromBuffer(memory, 2953728, 294912).build();

        final Operand operation_conv2d_276_float32_out = GraphBuilder.newOperand()
        .withShape(1, 8, 144, 256).fromBuffer(memory, 3248640, 294912).build();

        final Operand operation_conv2d_277_float32_out = GraphBuilder.newOperand()
        .withShape(1, 4, 144, 256).fromBuffer(memory, 3543552, 147456).build();

        // Camera input node: its input is the mask operand, and its output is the 4-channel tensor
        // that the first convolution reads.
        GraphBuilder.newBufferedCameraInput().setInput(operation_mask_out_32_float32_out)
            .addOutput(operation_input_11_float32_out).setOperationName("operation_input_11.float32").build();

        // Every convolution uses a 3x3 kernel, padding 1 on each side and stride 1, so height and
        // width are kept: 144 + 1 + 1 - 3 + 1 = 144. Weight, alpha and bias are (offset, count)
        // pairs in one packed sequence: 4 in x 4 out x 9 taps = 144 weights at 0, 4 alphas at 144
        // and 4 biases at 148, so the next convolution starts at 152.
        GraphBuilder.newConv().setInput(operation_input_11_float32_out).setOutput(operation_conv2d_251_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(0, 144).setAlpha(144, 4).setBias(148, 4).setOutputName("operation_conv2d_251_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_251_float32_out).setOutput(operation_conv2d_252_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(152, 144).setAlpha(296, 4).setBias(300, 4).setOutputName("operation_conv2d_252_M.float32").build();
        
        // Its output is the slot at channel 16 of the 144x256 concatenation, so the pooling below
        // reads the encoder result from inside that buffer.
        GraphBuilder.newConv().setInput(operation_conv2d_252_float32_out).setOutput(operation_conv2d_253_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(304, 144).setAlpha(448, 4).setBias(452, 4).setOutputName("operation_conv2d_253_M.float32").build();
        
        // 2x2 max pooling with stride 2 and no padding halves each side: (144 - 2)/2 + 1 = 72 and
        // (256 - 2)/2 + 1 = 128.
        GraphBuilder.pooling().setInput(operation_conv2d_253_float32_out).setOutput(operation_max_pooling2d_45_float32_out)
        .setKernelSize(2, 2).setPadding(0, 0, 0, 0).setStride(2, 2).setOperationName("operation_max_pooling2d_45.float32").build();
        
        // Weight count is in x out x 9: 4*8*9 = 288, then 8 alphas and 8 biases, one of each per
        // output channel; 456 + 288 + 8 + 8 = 760 is where the next convolution starts.
        GraphBuilder.newConv().setInput(operation_max_pooling2d_45_float32_out).setOutput(operation_conv2d_254_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(456, 288).setAlpha(744, 8).setBias(752, 8).setOutputName("operation_conv2d_254_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_254_float32_out).setOutput(operation_conv2d_255_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(760, 576).setAlpha(1336, 8).setBias(1344, 8).setOutputName("operation_conv2d_255_M.float32").build();
        
        // Writes channels 32 to 39 of the 72x128 concatenation, which the next pooling reads and
        // conv2d_272 reads after upsampling.
        GraphBuilder.newConv().setInput(operation_conv2d_255_float32_out).setOutput(operation_conv2d_256_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(1352, 576).setAlpha(1928, 8).setBias(1936, 8).setOutputName("operation_conv2d_256_M.float32").build();
        
        GraphBuilder.pooling().setInput(operation_conv2d_256_float32_out).setOutput(operation_max_pooling2d_46_float32_out)
        .setKernelSize(2, 2).setPadding(0, 0, 0, 0).setStride(2, 2).setOperationName("operation_max_pooling2d_46.float32").build();
        
        GraphBuilder.newConv().setInput(operation_max_pooling2d_46_float32_out).setOutput(operation_conv2d_257_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(1944, 1152).setAlpha(3096, 16).setBias(3112, 16).setOutputName("operation_conv2d_257_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_257_float32_out).setOutput(operation_conv2d_258_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(3128, 2304).setAlpha(5432, 16).setBias(5448, 16).setOutputName("operation_conv2d_258_M.float32").build();
        
        // Output lands in channels 64 to 79 of the 36x64 concatenation, shared by the pooling
        // below and by conv2d_269.
        GraphBuilder.newConv().setInput(operation_conv2d_258_float32_out).setOutput(operation_conv2d_259_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(5464, 2304).setAlpha(7768, 16).setBias(7784, 16).setOutputName("operation_conv2d_259_M.float32").build();
        
        GraphBuilder.pooling().setInput(operation_conv2d_259_float32_out).setOutput(operation_max_pooling2d_47_float32_out)
        .setKernelSize(2, 2).setPadding(0, 0, 0, 0).setStride(2, 2).setOperationName("operation_max_pooling2d_47.float32").build();
        
        GraphBuilder.newConv().setInput(operation_max_pooling2d_47_float32_out).setOutput(operation_conv2d_260_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(7800, 4608).setAlpha(12408, 32).setBias(12440, 32).setOutputName("operation_conv2d_260_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_260_float32_out).setOutput(operation_conv2d_261_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(12472, 9216).setAlpha(21688, 32).setBias(21720, 32).setOutputName("operation_conv2d_261_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_261_float32_out).setOutput(operation_conv2d_262_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(21752, 9216).setAlpha(30968, 32).setBias(31000, 32).setOutputName("operation_conv2d_262_M.float32").build();
        
        GraphBuilder.pooling().setInput(operation_conv2d_262_float32_out).setOutput(operation_max_pooling2d_48_float32_out)
        .setKernelSize(2, 2).setPadding(0, 0, 0, 0).setStride(2, 2).setOperationName("operation_max_pooling2d_48.float32").build();
        
        // Deepest block, 32 to 64 channels: 32*64*9 = 18432 weights at 31032.
        GraphBuilder.newConv().setInput(operation_max_pooling2d_48_float32_out).setOutput(operation_conv2d_263_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(31032, 18432).setAlpha(49464, 64).setBias(49528, 64).setOutputName("operation_conv2d_263_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_263_float32_out).setOutput(operation_conv2d_264_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(49592, 36864).setAlpha(86456, 64).setBias(86520, 64).setOutputName("operation_conv2d_264_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_264_float32_out).setOutput(operation_conv2d_265_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(86584, 36864).setAlpha(123448, 64).setBias(123512, 64).setOutputName("operation_conv2d_265_M.float32").build();
        
        // Scale 2 in both directions turns 9x16 into 18x32 and fills channels 0 to 63 of the 18x32
        // concatenation. conv2d_262, built earlier, fills channels 64 to 95, so the next
        // convolution sees both.
        GraphBuilder.upsampling().setInput(operation_conv2d_265_float32_out).setOutput(operation_up_sampling2d_41_float32_out)
        .setScale(2, 2).setOperationName("operation_up_sampling2d_41.float32").build();
        
        // Reads all 96 concatenated channels, so its weights are 96*64*9 = 55296. The input count
        // is the sum of both parts, not the upsampled 64 alone.
        GraphBuilder.newConv().setInput(concat_18x32_out).setOutput(operation_conv2d_266_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(123576, 55296).setAlpha(178872, 64).setBias(178936, 64).setOutputName("operation_conv2d_266_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_266_float32_out).setOutput(operation_conv2d_267_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(179000, 36864).setAlpha(215864, 64).setBias(215928, 64).setOutputName("operation_conv2d_267_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_267_float32_out).setOutput(operation_conv2d_268_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(215992, 36864).setAlpha(252856, 64).setBias(252920, 64).setOutputName("operation_conv2d_268_M.float32").build();
        
        // 18x32 becomes 36x64 in channels 0 to 63 of the next concatenation, alongside conv2d_259.
        GraphBuilder.upsampling().setInput(operation_conv2d_268_float32_out).setOutput(operation_up_sampling2d_42_float32_out)
        .setScale(2, 2).setOperationName("operation_up_sampling2d_42.float32").build();
        
        // 80 input channels to 32 outputs: 80*32*9 = 23040 weights.
        GraphBuilder.newConv().setInput(concat_36x64_out).setOutput(operation_conv2d_269_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(252984, 23040).setAlpha(276024, 32).setBias(276056, 32).setOutputName("operation_conv2d_269_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_269_float32_out).setOutput(operation_conv2d_270_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(276088, 9216).setAlpha(285304, 32).setBias(285336, 32).setOutputName("operation_conv2d_270_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_270_float32_out).setOutput(operation_conv2d_271_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(285368, 9216).setAlpha(294584, 32).setBias(294616, 32).setOutputName("operation_conv2d_271_M.float32").build();
        
        // 36x64 becomes 72x128 in channels 0 to 31, next to conv2d_256 in channels 32 to 39.
        GraphBuilder.upsampling().setInput(operation_conv2d_271_float32_out).setOutput(operation_up_sampling2d_43_float32_out)
        .setScale(2, 2).setOperationName("operation_up_sampling2d_43.float32").build();
        
        // 40 input channels to 16 outputs: 40*16*9 = 5760 weights.
        GraphBuilder.newConv().setInput(concat_72x128_out).setOutput(operation_conv2d_272_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(294648, 5760).setAlpha(300408, 16).setBias(300424, 16).setOutputName("operation_conv2d_272_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_272_float32_out).setOutput(operation_conv2d_273_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(300440, 2304).setAlpha(302744, 16).setBias(302760, 16).setOutputName("operation_conv2d_273_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_273_float32_out).setOutput(operation_conv2d_274_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(302776, 2304).setAlpha(305080, 16).setBias(305096, 16).setOutputName("operation_conv2d_274_M.float32").build();
        
        // 72x128 becomes the full 144x256 in channels 0 to 15, next to conv2d_253 at channel 16.
        GraphBuilder.upsampling().setInput(operation_conv2d_274_float32_out).setOutput(operation_up_sampling2d_44_float32_out)
        .setScale(2, 2).setOperationName("operation_up_sampling2d_44.float32").build();
        
        // 20 input channels to 8 outputs: 20*8*9 = 1440 weights.
        GraphBuilder.newConv().setInput(concat_144x256_out).setOutput(operation_conv2d_275_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(305112, 1440).setAlpha(306552, 8).setBias(306560, 8).setOutputName("operation_conv2d_275_M.float32").build();
        
        GraphBuilder.newConv().setInput(operation_conv2d_275_float32_out).setOutput(operation_conv2d_276_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(306568, 576).setAlpha(307144, 8).setBias(307152, 8).setOutputName("operation_conv2d_276_M.float32").build();
        
        // Final convolution, 8 to 4 channels: 8*4*9 = 288 weights. Its bias ends at 307452 + 4 =
        // 307456, the end of the packed ranges used here.
        GraphBuilder.newConv().setInput(operation_conv2d_276_float32_out).setOutput(operation_conv2d_277_float32_out)
        .setKernelSize(3, 3).setPadding(1, 1, 1, 1).setStride(1, 1).setBitWidth(4)
        .setWeight(307160, 288).setAlpha(307448, 4).setBias(307452, 4).setOutputName("operation_conv2d_277_M.float32").build();
        
        // Softmax over the 4 channels of conv2d_277. setOutputChannel targets the mask operand
        // with index 0, its only channel, which is the same operand the camera input node reads.
        GraphBuilder.newSoftMax().setInput(operation_conv2d_277_float32_out).setOutputChannel(operation_mask_out_32_float32_out, 0)
        .setOperationName("operation_activation_32.float32").build();
        
    }


}
