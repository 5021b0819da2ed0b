/*
 * Builds a fixed graph of 3x3 convolutions, 2x2 max pooling and 2x upsampling over 144x256 frames,
 * in which every tensor is a slice of one element buffer. Data runs from a camera-input node
 * through an encoder that halves resolution four times, down to 9x16 with 96 channels, and then
 * through a decoder that doubles it back. At three resolutions the decoder output is placed beside
 * the matching encoder output inside one wider operand, and the next convolution reads both
 * together. A final 8-to-4-channel convolution feeds a softmax node. The getters report the fixed
 * frame size and a channel index to the base class.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

/**
 * Keep from androidx keeps this class and its name through code shrinking.
 */
@Keep
public class NHW_C4_2019_02_11_hair_exp_0009_val_v2_256_144_acc_0_957_loss_0_110 extends AbstractNetwork {

    /**
     * All operands are declared before any node because every node refers to operands by
     * reference. The path is handed on unchanged to the base class.
     */
    public NHW_C4_2019_02_11_hair_exp_0009_val_v2_256_144_acc_0_957_loss_0_110(String path) {

        super(path);

        // Single backing buffer that every operand below is sliced from.
        Operand __weights = GraphBuilder.operand().setSize(3944448).build();

        // Shapes read as (batch, channels, height, width), and each slice's size is their product,
        // here 4*144*256 = 147456. Slices are laid back to back with no gaps or overlaps apart
        // from the shared halves below, for example 0, then 147456, then 147456 + 36864 = 184320.
        // Changing one shape therefore means recomputing the offsets of every slice placed after
        // it.
        Operand input = GraphBuilder.operand().withShape(1, 4, 144, 256).fromBuffer(__weights, 0, 147456).build();

        // This is the only one-channel operand. It is given to the camera node as its input and is
        // also the softmax node's output target.
        Operand operation_INPUT = GraphBuilder.operand().withShape(1, 1, 144, 256).fromBuffer(__weights, 147456, 36864).build();
        Operand operation_Conv_in_0_0_M_M = GraphBuilder.operand().withShape(1, 8, 144, 256).fromBuffer(__weights, 184320, 294912).build();
        // As the from/to calls below show, this slice receives the first pooling result: 8
        // channels at half resolution (72x128). Follow the from/to pairs to see which node writes
        // each operand.
        Operand operation_Conv_in_0_1_M_M = GraphBuilder.operand().withShape(1, 8, 72, 128).fromBuffer(__weights, 1069056, 73728).build();
        Operand operation_MaxP_0_0 = GraphBuilder.operand().withShape(1, 16, 72, 128).fromBuffer(__weights, 1142784, 147456).build();
        Operand operation_Conv_in_0_2_M_M = GraphBuilder.operand().withShape(1, 16, 36, 64).fromBuffer(__weights, 1585152, 36864).build();
        Operand operation_Conv_in_0_3_M_M = GraphBuilder.operand().withShape(1, 32, 36, 64).fromBuffer(__weights, 1622016, 73728).build();
        Operand operation_MaxP_0_1 = GraphBuilder.operand().withShape(1, 32, 18, 32).fromBuffer(__weights, 1843200, 18432).build();
        Operand operation_Conv_in_0_4_M_M = GraphBuilder.operand().withShape(1, 64, 18, 32).fromBuffer(__weights, 1861632, 36864).build();
        Operand operation_Conv_in_0_5_M_M = GraphBuilder.operand().withShape(1, 64, 18, 32).fromBuffer(__weights, 1898496, 36864).build();
        Operand operation_MaxP_0_2 = GraphBuilder.operand().withShape(1, 64, 9, 16).fromBuffer(__weights, 1935360, 9216).build();
        Operand operation_Conv_in_0_6_M_M = GraphBuilder.operand().withShape(1, 96, 9, 16).fromBuffer(__weights, 1944576, 13824).build();
        Operand operation_Conv_in_0_7_M_M = GraphBuilder.operand().withShape(1, 96, 9, 16).fromBuffer(__weights, 1958400, 13824).build();
        Operand operation_MaxP_0_3 = GraphBuilder.operand().withShape(1, 96, 18, 32).fromBuffer(__weights, 1972224, 55296).build();
        Operand operation_Conv_inter_0_0_M_M = GraphBuilder.operand().withShape(1, 64, 18, 32).fromBuffer(__weights, 2027520, 36864).build();
        Operand operation_Conv_inter_0_1_M_M = GraphBuilder.operand().withShape(1, 64, 18, 32).fromBuffer(__weights, 2064384, 36864).build();
        Operand operation_UpS_0_0 = GraphBuilder.operand().withShape(1, 64, 36, 64).fromBuffer(__weights, 2101248, 147456).build();
        // This 64-channel operand at 36x64 is read whole by a later convolution. Its two
        // 32-channel halves are declared next as views of the same region.
        Operand operation_Conv_out_0_0_M_M = GraphBuilder.operand().withShape(1, 64, 36, 64).fromBuffer(__weights, 1695744, 147456).build();
        // The second argument of sharedAt is the starting channel within the parent, and the
        // buffer offset agrees with it. The lower half starts at the parent offset 1695744, and
        // the upper half starts at 1695744 + 32*36*64 = 1769472. Together the halves cover exactly
        // the parent's 147456 elements.
        Operand operation_Conv_out_0_1_M_M = GraphBuilder.operand().withShape(1, 32, 36, 64).fromBuffer(__weights, 1695744, 73728).sharedAt(operation_Conv_out_0_0_M_M, 0).build();
        // The upper half receives the convolution of the upsampled decoder features. The lower
        // half holds the encoder features from before the third pooling.
        Operand _tmp_2 = GraphBuilder.operand().withShape(1, 32, 36, 64).fromBuffer(__weights, 1769472, 73728).sharedAt(operation_Conv_out_0_0_M_M, 32).build();
        Operand operation_Conv_out_0_2_M_M = GraphBuilder.operand().withShape(1, 32, 36, 64).fromBuffer(__weights, 2248704, 73728).build();
        Operand operation_UpS_0_1 = GraphBuilder.operand().withShape(1, 32, 72, 128).fromBuffer(__weights, 2322432, 294912).build();
        Operand operation_Conv_out_0_3_M_M = GraphBuilder.operand().withShape(1, 32, 72, 128).fromBuffer(__weights, 1290240, 294912).build();
        // The same split at 72x128: 1290240 + 16*72*128 = 1437696 for the upper 16 channels.
        Operand operation_Conv_out_0_4_M_M = GraphBuilder.operand().withShape(1, 16, 72, 128).fromBuffer(__weights, 1290240, 147456).sharedAt(operation_Conv_out_0_3_M_M, 0).build();
        Operand _tmp_4 = GraphBuilder.operand().withShape(1, 16, 72, 128).fromBuffer(__weights, 1437696, 147456).sharedAt(operation_Conv_out_0_3_M_M, 16).build();
        Operand operation_Conv_out_0_5_M_M = GraphBuilder.operand().withShape(1, 16, 72, 128).fromBuffer(__weights, 2617344, 147456).build();
        Operand operation_UpS_0_2 = GraphBuilder.operand().withShape(1, 16, 144, 256).fromBuffer(__weights, 2764800, 589824).build();
        Operand operation_Conv_out_0_6_M_M = GraphBuilder.operand().withShape(1, 16, 144, 256).fromBuffer(__weights, 479232, 589824).build();
        // The same split at full resolution: 479232 + 8*144*256 = 774144 for the upper 8 channels.
        Operand operation_Conv_out_0_7_M_M = GraphBuilder.operand().withShape(1, 8, 144, 256).fromBuffer(__weights, 479232, 294912).sharedAt(operation_Conv_out_0_6_M_M, 0).build();
        Operand _tmp_6 = GraphBuilder.operand().withShape(1, 8, 144, 256).fromBuffer(__weights, 774144, 294912).sharedAt(operation_Conv_out_0_6_M_M, 8).build();
        Operand operation_pre_output = GraphBuilder.operand().withShape(1, 8, 144, 256).fromBuffer(__weights, 3354624, 294912).build();
        Operand operation_OUTPUT = GraphBuilder.operand().withShape(1, 4, 144, 256).fromBuffer(__weights, 3649536, 147456).build();

        // The camera node writes the 4-channel input operand that the first convolution reads.
        GraphBuilder.newCameraInput()
            .setInput(operation_INPUT)
            .addOutput(input)
            .name("operation_INPUT.float32")
            .done();

        // Every convolution here uses a 3x3 kernel, padding 1 on each side and stride 1, so height
        // and width pass through unchanged and only the channel count changes. The weight range
        // holds in*out*9 values, here 4*8*9 = 288, and the bias range of out values starts right
        // after it, at 288. The next layer's weights begin after this bias (288 + 8 = 296), so all
        // parameter ranges form one unbroken sequence.
        GraphBuilder.conv()
            .from(input)
            .to(operation_Conv_in_0_0_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(0, 288).biasRange(288, 8)
            .name("operation_Conv_in_0_0_M_M.float32")
            .done();

        // Writes the full-resolution encoder features into the lower half of the 16-channel shared
        // operand. The pooling then reads them from there, so the same values feed both the
        // downward path and the later concatenation.
        GraphBuilder.conv()
            .from(operation_Conv_in_0_0_M_M)
            .to(operation_Conv_out_0_7_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(296, 576).biasRange(872, 8)
            .name("operation_Conv_in_0_1_M_M.float32")
            .done();

        // A 2x2 window with stride 2 and no padding halves each side, turning 144x256 into 72x128.
        // Sizes stay even down to 9x16, so no row or column is dropped.
        GraphBuilder.pooling()
            .from(operation_Conv_out_0_7_M_M)
            .to(operation_Conv_in_0_1_M_M)
            .kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2)
            .name("operation_MaxP_0_0.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_Conv_in_0_1_M_M)
            .to(operation_MaxP_0_0)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(880, 1152).biasRange(2032, 16)
            .name("operation_Conv_in_0_2_M_M.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_MaxP_0_0)
            .to(operation_Conv_out_0_4_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(2048, 2304).biasRange(4352, 16)
            .name("operation_Conv_in_0_3_M_M.float32")
            .done();

        GraphBuilder.pooling()
            .from(operation_Conv_out_0_4_M_M)
            .to(operation_Conv_in_0_2_M_M)
            .kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2)
            .name("operation_MaxP_0_1.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_Conv_in_0_2_M_M)
            .to(operation_Conv_in_0_3_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(4368, 4608).biasRange(8976, 32)
            .name("operation_Conv_in_0_4_M_M.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_Conv_in_0_3_M_M)
            .to(operation_Conv_out_0_1_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(9008, 9216).biasRange(18224, 32)
            .name("operation_Conv_in_0_5_M_M.float32")
            .done();

        GraphBuilder.pooling()
            .from(operation_Conv_out_0_1_M_M)
            .to(operation_MaxP_0_1)
            .kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2)
            .name("operation_MaxP_0_2.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_MaxP_0_1)
            .to(operation_Conv_in_0_4_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(18256, 18432).biasRange(36688, 64)
            .name("operation_Conv_in_0_6_M_M.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_Conv_in_0_4_M_M)
            .to(operation_Conv_in_0_5_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(36752, 36864).biasRange(73616, 64)
            .name("operation_Conv_in_0_7_M_M.float32")
            .done();

        GraphBuilder.pooling()
            .from(operation_Conv_in_0_5_M_M)
            .to(operation_MaxP_0_2)
            .kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2)
            .name("operation_MaxP_0_3.float32")
            .done();

        // At the 9x16 bottom, 64 channels widen to 96, giving 64*96*9 = 55296 weights; the bias
        // follows at 73680 + 55296 = 128976.
        GraphBuilder.conv()
            .from(operation_MaxP_0_2)
            .to(operation_Conv_in_0_6_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(73680, 55296).biasRange(128976, 96)
            .name("operation_Conv_inter_0_0_M_M.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_Conv_in_0_6_M_M)
            .to(operation_Conv_in_0_7_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(129072, 82944).biasRange(212016, 96)
            .name("operation_Conv_inter_0_1_M_M.float32")
            .done();

        // A scale of 2 in both directions undoes one pooling, turning 9x16 into 18x32. No
        // concatenation happens at 18x32, so the next convolutions read the upsampled tensor
        // alone.
        GraphBuilder.upsampling()
            .from(operation_Conv_in_0_7_M_M)
            .to(operation_MaxP_0_3)
            .scale(2, 2)
            .name("operation_UpS_0_0.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_MaxP_0_3)
            .to(operation_Conv_inter_0_0_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(212112, 55296).biasRange(267408, 64)
            .name("operation_Conv_out_0_0_M_M.float32")
            .done();

        GraphBuilder.conv()
            .from(operation_Conv_inter_0_0_M_M)
            .to(operation_Conv_inter_0_1_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(267472, 36864).biasRange(304336, 64)
            .name("operation_Conv_out_0_1_M_M.float32")
            .done();

        GraphBuilder.upsampling()
            .from(operation_Conv_inter_0_1_M_M)
            .to(operation_UpS_0_0)
            .scale(2, 2)
            .name("operation_UpS_0_1.float32")
            .done();

        // Fills the upper half of the 64-channel shared operand. The lower half was already
        // written by the encoder before the third pooling.
        GraphBuilder.conv()
            .from(operation_UpS_0_0)
            .to(_tmp_2)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(304400, 18432).biasRange(322832, 32)
            .name("operation_Conv_out_0_2_M_M.float32")
            .done();

        // Reads the whole 64-channel operand, both halves at once, so it is placed after both have
        // been written. With 64 channels in and 32 out, it uses 18432 weights.
        GraphBuilder.conv()
            .from(operation_Conv_out_0_0_M_M)
            .to(operation_Conv_out_0_2_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(322864, 18432).biasRange(341296, 32)
            .name("operation_Conv_out_0_3_M_M.float32")
            .done();

        GraphBuilder.upsampling()
            .from(operation_Conv_out_0_2_M_M)
            .to(operation_UpS_0_1)
            .scale(2, 2)
            .name("operation_UpS_0_2.float32")
            .done();

        // The same pattern at 72x128 fills the upper 16 channels beside the encoder output from
        // before the second pooling.
        GraphBuilder.conv()
            .from(operation_UpS_0_1)
            .to(_tmp_4)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(341328, 4608).biasRange(345936, 16)
            .name("operation_Conv_out_0_4_M_M.float32")
            .done();

        // Reads the full 32-channel shared operand at 72x128 and reduces it to 16 channels with
        // 32*16*9 = 4608 weights.
        GraphBuilder.conv()
            .from(operation_Conv_out_0_3_M_M)
            .to(operation_Conv_out_0_5_M_M)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(345952, 4608).biasRange(350560, 16)
            .name("operation_Conv_out_0_5_M_M.float32")
            .done();

        GraphBuilder.upsampling()
            .from(operation_Conv_out_0_5_M_M)
            .to(operation_UpS_0_2)
            .scale(2, 2)
            .name("operation_UpS_0_3.float32")
            .done();

        // Fills the upper 8 channels of the full-resolution shared operand.
        GraphBuilder.conv()
            .from(operation_UpS_0_2)
            .to(_tmp_6)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(350576, 1152).biasRange(351728, 8)
            .name("operation_Conv_out_0_6_M_M.float32")
            .done();

        // Reads all 16 channels of the full-resolution shared operand.
        GraphBuilder.conv()
            .from(operation_Conv_out_0_6_M_M)
            .to(operation_pre_output)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1)
            .weights(351736, 1152).biasRange(352888, 8)
            .name("operation_Conv_out_0_7_M_M.float32")
            .done();

        // The last convolution takes 8 channels in and gives 4 out, with 288 weights at 352896 and
        // 4 biases at 353184. The parameter ranges therefore end at 353188.
        GraphBuilder.conv()
            .from(operation_pre_output)
            .to(operation_OUTPUT)
            .kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1)
            .weights(352896, 288).biasRange(353184, 4)
            .name("operation_pre_output.float32")
            .done();

        // Reads the 4-channel output operand and writes channel 0 of the same one-channel operand
        // that the camera node was given as its input.
        GraphBuilder.newSoftMax()
            .setInput(operation_OUTPUT)
            .setOutputChannel(operation_INPUT, 0)
            .name("operation_OUTPUT.float32")
            .done();
    }

    /**
     * X is the width: 256 matches the last dimension of every full-resolution shape above, and Y's
     * 144 matches the height.
     */
    @Override
    public int getInputSizeX() {
        return 256;
    }

    @Override
    public int getInputSizeY() {
        return 144;
    }

    /**
     * Returns the fixed channel index 1. Nothing in the constructor refers to it.
     */
    @Override
    public int getMaskChannel() {
        return 1;
    }

}
