/*
 * Builds a fixed encoder-decoder convolutional network over one shared operand buffer and reports
 * a 256 by 144 input size. The constructor first places every tensor at a fixed offset in that
 * buffer, then registers the layers in dataflow order. A buffered camera stage fills the
 * four-channel input. Four conv-conv-maxpool stages shrink 144x256 to 9x16 while widening from 8
 * to 64 channels, and two 96-channel convs run at 9x16. Four upsampling stages climb back to full
 * size; three of them join the matching encoder output through channel halves of one buffer, and a
 * softmax writes the mask output.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

@Keep
public class NHW_C4_2019_02_11_TEST_PRIOR_yuv_val_v2_256_144_acc_0_966_loss_0_091 extends AbstractNetwork {
	/**
	 * The wPath string is only handed to the superclass; everything else is declared on the nn
	 * builder, layer after layer, in the order data flows.
	 */
	public NHW_C4_2019_02_11_TEST_PRIOR_yuv_val_v2_256_144_acc_0_966_loss_0_091(String wPath) {
		super(wPath);

        // One flat buffer holds every activation tensor. Each storage(buffer, offset, length)
        // range is as long as the product of its shape: the input is 1*4*144*256 = 147456 values
        // from 0, and the output starts right after it at 147456. Apart from the channel views,
        // the ranges follow one another without overlap.
        Operand wt = nn.operand().setSize(3944448).build();
        Operand operation_INPUT = nn.operand().shape(1,4,144,256).storage(wt, 0, 147456).build();
        Operand operation_OUTPUT = nn.operand().shape(1,1,144,256).storage(wt, 147456, 36864).build();
        // Shapes read (batch, channels, height, width); tmpMap0 takes 8*144*256 = 294912 values
        // from 184320, ending at 479232, where the full-resolution concatenation buffer begins.
        Operand tmpMap0 = nn.operand().shape(1,8,144,256).storage(wt, 184320, 294912).build();
        // Each encoder level has half the height and width of the one above, because every pooling
        // step uses a 2x2 kernel with stride 2.
        Operand tmpMap4 = nn.operand().shape(1,8,72,128).storage(wt, 1069056, 73728).build();
        Operand tmpMap8 = nn.operand().shape(1,16,72,128).storage(wt, 1142784, 147456).build();
        Operand tmpMap18 = nn.operand().shape(1,16,36,64).storage(wt, 1585152, 36864).build();
        Operand tmpMap32 = nn.operand().shape(1,32,36,64).storage(wt, 1622016, 73728).build();
        Operand tmpMap46 = nn.operand().shape(1,32,18,32).storage(wt, 1843200, 18432).build();
        Operand tmpMap74 = nn.operand().shape(1,64,18,32).storage(wt, 1861632, 36864).build();
        Operand tmpMap92 = nn.operand().shape(1,64,18,32).storage(wt, 1898496, 36864).build();
        Operand tmpMap110 = nn.operand().shape(1,64,9,16).storage(wt, 1935360, 9216).build();
        Operand tmpMap120 = nn.operand().shape(1,96,9,16).storage(wt, 1944576, 13824).build();
        Operand tmpMap144 = nn.operand().shape(1,96,9,16).storage(wt, 1958400, 13824).build();
        Operand tmpMap168 = nn.operand().shape(1,96,18,32).storage(wt, 1972224, 55296).build();
        Operand tmpMap214 = nn.operand().shape(1,64,18,32).storage(wt, 2027520, 36864).build();
        Operand tmpMap232 = nn.operand().shape(1,64,18,32).storage(wt, 2064384, 36864).build();
        Operand tmpMap250 = nn.operand().shape(1,64,36,64).storage(wt, 2101248, 147456).build();
        // tmpMap270 is the 64-channel concatenation at 36x64. Its two 32-channel views are
        // consecutive ranges because in channel-major order channel 32 starts 32*36*64 = 73728
        // values after channel 0, at 1695744 + 73728 = 1769472.
        Operand tmpMap270 = nn.operand().shape(1,64,36,64).storage(wt, 1695744, 147456).build();
        // channel halves of the concatenation buffer above, written by separate convolutions
        Operand tmpMap332 = nn.operand().shape(1,32,36,64).storage(wt, 1695744, 73728).channelView(tmpMap270, 0).build();
        Operand tmpMap368 = nn.operand().shape(1,32,36,64).storage(wt, 1769472, 73728).channelView(tmpMap270, 32).build();
        Operand tmpMap440 = nn.operand().shape(1,32,36,64).storage(wt, 2248704, 73728).build();
        Operand tmpMap512 = nn.operand().shape(1,32,72,128).storage(wt, 2322432, 294912).build();
        // The same scheme applies one level up: the 32-channel tmpMap656 at 72x128 splits into
        // views at 1290240 and 1290240 + 147456 = 1437696.
        Operand tmpMap656 = nn.operand().shape(1,32,72,128).storage(wt, 1290240, 294912).build();
        Operand tmpMap692 = nn.operand().shape(1,16,72,128).storage(wt, 1290240, 147456).channelView(tmpMap656, 0).build();
        Operand tmpMap728 = nn.operand().shape(1,16,72,128).storage(wt, 1437696, 147456).channelView(tmpMap656, 16).build();
        Operand tmpMap800 = nn.operand().shape(1,16,72,128).storage(wt, 2617344, 147456).build();
        Operand tmpMap872 = nn.operand().shape(1,16,144,256).storage(wt, 2764800, 589824).build();
        // This full-resolution concatenation buffer is filled through tmpMap1016 by the second
        // encoder conv and through tmpMap1052 by the last decoder conv.
        Operand tmpMapConcat = nn.operand().shape(1,16,144,256).storage(wt, 479232, 589824).build();
        Operand tmpMap1016 = nn.operand().shape(1,8, 144,256).storage(wt, 479232, 294912).channelView(tmpMapConcat, 0).build();
        Operand tmpMap1052 = nn.operand().shape(1,8, 144,256).storage(wt, 774144, 294912).channelView(tmpMapConcat, 8).build();
        Operand tmpMap1088 = nn.operand().shape(1,8, 144,256).storage(wt, 3354624, 294912).build();
        Operand tmpMap1160 = nn.operand().shape(1,4, 144,256).storage(wt, 3649536, 147456).build();

        // operation
        nn.newBufferedCameraInput().setInput(operation_OUTPUT).addOutput(operation_INPUT).name("operation_INPUT.float32").build();

        //4 -> 8
        nn.conv().input(operation_INPUT).output(tmpMap0).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(0,288).bias(288,8).name("operation_Conv_in_0_0_M_M.float32").build();
        // This conv writes straight into channels 0-7 of tmpMapConcat, so the skip connection
        // needs no copy, and pooling reads that same view. Parameter ranges are packed back to
        // back: this 8-to-8 3x3 kernel has 3*3*8*8 = 576 weights from 288 + 8 = 296, and its bias
        // follows at 296 + 576 = 872.
        nn.conv().input(tmpMap0).output(tmpMap1016).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(296,576).bias(872,8).name("operation_Conv_in_0_1_M_M.float32").build();
        nn.pooling().input(tmpMap1016).output(tmpMap4).kernel(2,2).padding(0, 0, 0, 0).stride(2,2).name("operation_MaxP_0_0.float32").build();
        nn.conv().input(tmpMap4).output(tmpMap8).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(880,1152).bias(2032,16).name("operation_Conv_in_0_2_M_M.float32").build();
        // This stores the level-two encoder features in the lower half of tmpMap656 for the
        // matching decoder level.
        nn.conv().input(tmpMap8).output(tmpMap692).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(2048,2304).bias(4352,16).name("operation_Conv_in_0_3_M_M.float32").build();
        nn.pooling().input(tmpMap692).output(tmpMap18).kernel(2,2).padding(0, 0, 0, 0).stride(2,2).name("operation_MaxP_0_1.float32").build();
        nn.conv().input(tmpMap18).output(tmpMap32).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(4368,4608).bias(8976,32).name("operation_Conv_in_0_4_M_M.float32").build();
        nn.conv().input(tmpMap32).output(tmpMap332).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(9008,9216).bias(18224,32).name("operation_Conv_in_0_5_M_M.float32").build();
        nn.pooling().input(tmpMap332).output(tmpMap46).kernel(2,2).padding(0, 0, 0, 0).stride(2,2).name("operation_MaxP_0_2.float32").build();
        nn.conv().input(tmpMap46).output(tmpMap74).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(18256,18432).bias(36688,64).name("operation_Conv_in_0_6_M_M.float32").build();
        nn.conv().input(tmpMap74).output(tmpMap92).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(36752,36864).bias(73616,64).name("operation_Conv_in_0_7_M_M.float32").build();
        nn.pooling().input(tmpMap92).output(tmpMap110).kernel(2,2).padding(0, 0, 0, 0).stride(2,2).name("operation_MaxP_0_3.float32").build();
        // This is the bottleneck at 9x16, widening 64 to 96 channels with 3*3*64*96 = 55296
        // weights from 73616 + 64 = 73680.
        nn.conv().input(tmpMap110).output(tmpMap120).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(73680,55296).bias(128976,96).name("operation_Conv_inter_0_0_M_M.float32").build();
        nn.conv().input(tmpMap120).output(tmpMap144).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(129072,82944).bias(212016,96).name("operation_Conv_inter_0_1_M_M.float32").build();
        // The upsampling doubles 9x16 to 18x32 and keeps all 96 channels.
        nn.upsampling().input(tmpMap144).output(tmpMap168).scale(2,2).name("operation_UpS_0_0.float32").build();

        // There is no concatenation at 18x32: tmpMap92 is only pooled, and this conv reads the
        // upsampled map alone, which matches its 3*3*96*64 = 55296 weights.
        nn.conv().input(tmpMap168).output(tmpMap214).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(212112,55296).bias(267408,64).name("operation_Conv_out_0_0_M_M.float32").build();
        nn.conv().input(tmpMap214).output(tmpMap232).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(267472,36864).bias(304336,64).name("operation_Conv_out_0_1_M_M.float32").build();
        nn.upsampling().input(tmpMap232).output(tmpMap250).scale(2,2).name("operation_UpS_0_1.float32").build();

        // This fills channels 32-63 of tmpMap270. The next conv reads all 64 channels, so it must
        // come after both this call and the encoder conv that filled channels 0-31.
        nn.conv().input(tmpMap250).output(tmpMap368).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(304400,18432).bias(322832,32).name("operation_Conv_out_0_2_M_M.float32").build();
        nn.conv().input(tmpMap270).output(tmpMap440).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(322864,18432).bias(341296,32).name("operation_Conv_out_0_3_M_M.float32").build();
        nn.upsampling().input(tmpMap440).output(tmpMap512).scale(2,2).name("operation_UpS_0_2.float32").build();

        nn.conv().input(tmpMap512).output(tmpMap728).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(341328,4608).bias(345936,16).name("operation_Conv_out_0_4_M_M.float32").build();
        nn.conv().input(tmpMap656).output(tmpMap800).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(345952,4608).bias(350560,16).name("operation_Conv_out_0_5_M_M.float32").build();
        nn.upsampling().input(tmpMap800).output(tmpMap872).scale(2,2).name("operation_UpS_0_3.float32").build();

        nn.conv().input(tmpMap872).output(tmpMap1052).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(350576,1152).bias(351728,8).name("operation_Conv_out_0_6_M_M.float32").build();
        // This fuses the full-resolution skip and decoder halves, taking 16 channels to 8 with
        // 3*3*16*8 = 1152 weights.
        nn.conv().input(tmpMapConcat).output(tmpMap1088).kernel(3,3).padding(1,1,1,1).stride(1,1).activation(1).weights(351736,1152).bias(352888,8).name("operation_Conv_out_0_7_M_M.float32").build();

        // This is the only conv without an activation() call, so its four channels reach the
        // softmax unchanged; its 4 biases end the parameters at 353184 + 4 = 353188. The softmax
        // then writes channel 0 of the single-channel output.
        nn.conv().input(tmpMap1088).output(tmpMap1160).kernel(3,3).padding(1,1,1,1).stride(1,1).weights(352896,288).bias(353184,4).name("operation_pre_output.float32").build();

        nn.newSoftMax().setInput(tmpMap1160).setOutputChannel(operation_OUTPUT,0).name("operation_OUTPUT.float32").build();
	}

	@Override
	public int getMaskChannel(){return 1;}

	@Override
	public int getInputSizeX() {
		// This matches the width, the last dimension of the input operand's shape.
		return 256;
	}

	@Override
	public int getInputSizeY() {
		// This matches the height 144 shared by the input and every full-resolution map.
		return 144;
	}
}
