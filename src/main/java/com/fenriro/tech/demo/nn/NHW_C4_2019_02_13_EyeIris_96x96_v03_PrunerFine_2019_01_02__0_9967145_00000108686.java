/*
 * Builds a fixed GPU compute graph for a 96x96 network and reports its input size and mask channel
 * to the base class. The constructor first declares every tensor: two camera tensors (t2, t5),
 * their 4-channel network inputs (t0, t3), and views carved from one 700416-element buffer t6 for
 * all intermediates. For each input index it then commits a camera-input step, the layer sequence
 * from processNN, and a softmax step. Both passes receive the same intermediate views, so the
 * second pass reuses the buffer regions of the first.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import gpu.compute.Operand;

@Keep
public class NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686 extends AbstractNetwork {

	public NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686(String path) {
		super(path);
		Operand t0, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16, t17, t18, t19, t20, t21, t22, t23,
				t24, t25, t26, t27, t28, t29, t30, t31, t32, t33, t34, t35, t36, t37, t38, t39, t40, t41, t42, t43, t44, t45,
				t46, t47;
		// t1 and t0 name one tensor: the camera-input step writes it and processNN reads it as the
		// first pass's input; t4 and t3 play the same role for the second pass.
		t1 = t0 = GraphBuilder.tensors().shape(1, 4, 96, 96).build();
		t2 = GraphBuilder.tensors().shape(1, 1, 96, 96).build();
		t4 = t3 = GraphBuilder.tensors().shape(1, 4, 96, 96).build();
		t5 = GraphBuilder.tensors().shape(1, 1, 96, 96).build();
		// Backing store for every view below; view(t6, offset, count) uses a count equal to the
		// shape product, e.g. 8*48*48 = 18432 for t7, and the views sit back to back from offset
		// 46080 up to 663552.
		t6 = GraphBuilder.tensors().setSize(700416).build();
		t8 = t7 = GraphBuilder.tensors().shape(1, 8, 48, 48).view(t6, 156672, 18432).build();
		t10 = t9 = GraphBuilder.tensors().shape(1, 12, 24, 24).view(t6, 221184, 6912).build();
		t12 = t11 = GraphBuilder.tensors().shape(1, 32, 24, 24).view(t6, 228096, 18432).build();
		t14 = t13 = GraphBuilder.tensors().shape(1, 64, 12, 12).view(t6, 281088, 9216).build();
		t16 = t15 = GraphBuilder.tensors().shape(1, 64, 12, 12).view(t6, 290304, 9216).build();
		t18 = t17 = GraphBuilder.tensors().shape(1, 32, 12, 12).view(t6, 299520, 4608).build();
		t20 = t19 = GraphBuilder.tensors().shape(1, 64, 12, 12).view(t6, 271872, 9216).build();
		// alias(parent, c) puts a view at channel c of its parent, so its offset is the parent
		// offset plus c planes: t23 starts at 271872 + 32*12*12 = 276480. Layers writing both
		// halves fill t19 as a 64-channel concatenation with no copy step.
		t22 = t21 = GraphBuilder.tensors().shape(1, 32, 12, 12).view(t6, 271872, 4608).alias(t19, 0).build();
		t24 = t23 = GraphBuilder.tensors().shape(1, 32, 12, 12).view(t6, 276480, 4608).alias(t19, 32).build();
		t26 = t25 = GraphBuilder.tensors().shape(1, 64, 24, 24).view(t6, 304128, 36864).build();
		t28 = t27 = GraphBuilder.tensors().shape(1, 44, 24, 24).view(t6, 246528, 25344).build();
		t30 = t29 = GraphBuilder.tensors().shape(1, 12, 24, 24).view(t6, 246528, 6912).alias(t27, 0).build();
		t32 = t31 = GraphBuilder.tensors().shape(1, 32, 24, 24).view(t6, 253440, 18432).alias(t27, 12).build();
		t34 = t33 = GraphBuilder.tensors().shape(1, 44, 48, 48).view(t6, 340992, 101376).build();
		t37 = t35 = GraphBuilder.tensors().shape(1, 20, 48, 48).view(t6, 175104, 46080).build();
		t36 = GraphBuilder.tensors().shape(1, 8, 48, 48).view(t6, 175104, 18432).alias(t35, 0).build();
		t39 = t38 = GraphBuilder.tensors().shape(1, 12, 48, 48).view(t6, 193536, 27648).alias(t35, 8).build();
		t41 = t40 = GraphBuilder.tensors().shape(1, 20, 96, 96).view(t6, 442368, 184320).build();
		t44 = t42 = GraphBuilder.tensors().shape(1, 12, 96, 96).view(t6, 46080, 110592).build();
		t43 = GraphBuilder.tensors().shape(1, 4, 96, 96).view(t6, 46080, 36864).alias(t42, 0).build();
		t46 = t45 = GraphBuilder.tensors().shape(1, 8, 96, 96).view(t6, 82944, 73728).alias(t42, 4).build();
		t47 = GraphBuilder.tensors().shape(1, 4, 96, 96).view(t6, 626688, 36864).build();

		GraphBuilder.newCameraInput().setInput(t2).addOutput(t1).setInputNum(0).name("operation_Iris__input.float32").commit();
		// Each pair such as t8/t7 is one object, so apart from the input tensor both calls hand
		// processNN identical views.
		processNN(t0, t8, t10, t12, t14, t16, t18, t20, t22,t24,t26,t28,t30,t32,t34,t37,t36,t39,t41,t44,t43,t46,t47);
		// Reads the 4-channel result t47 and writes into t2, the tensor the camera input came
		// from, with channel argument 1; output number 0 pairs with input number 0.
		GraphBuilder.newSoftMax().setInput(t47).setOutputChannel(t2, 1).setOutputNum(0).name("operation_Iris__output.float32").commit();

		GraphBuilder.newCameraInput().setInput(t5).addOutput(t4).setInputNum(1).name("operation_Iris__input.float32").commit();
		processNN(t3, t7, t9, t11, t13, t15, t17, t19, t21,t23,t25,t27,t29,t31,t33,t35,t36,t38,t40,t42,t43,t45,t47);
		GraphBuilder.newSoftMax().setInput(t47).setOutputChannel(t5, 1).setOutputNum(1).name("operation_Iris__output.float32").commit();
	}

	// Encoder / decoder pass over views of the shared buffer; one call per channel.
	private void processNN(Operand t0, Operand t1, Operand t2, Operand t3, Operand t4, Operand t5, Operand t6, Operand t7, Operand t8, Operand t9, Operand t10, Operand t11, Operand t12, Operand t13, Operand t14, Operand t15, Operand t16, Operand t17, Operand t18, Operand t19, Operand t20, Operand t21, Operand t22) {
		// Each layer's weights start right after the previous layer's bias in one flat range: here
		// 288 = 8 outputs * 4 inputs * 3*3, bias 288..296, next weights at 296; the last bias ends
		// at 108304. This output t21 lands in channels 4..11 of t19 for the final layer.
		GraphBuilder.conv().input(t0).output(t21).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(0, 288).biasRange(288, 8).name("operation_Iris__encoder_conv_0_0_M_M.float32").build();
		// 2x2 pooling with stride 2 halves 96 to 48.
		GraphBuilder.pooling().input(t21).output(t1).kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2).name("operation_Iris__pool_0.float32").build();
		GraphBuilder.conv().input(t1).output(t17).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(296, 864).biasRange(1160, 12).name("operation_Iris__encoder_conv_1_0_M_M.float32").build();
		GraphBuilder.pooling().input(t17).output(t2).kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2).name("operation_Iris__pool_1.float32").build();
		GraphBuilder.conv().input(t2).output(t3).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(1172, 3456).biasRange(4628, 32).name("operation_Iris__encoder_conv_2_0_M_M.float32").build();
		// Writes channels 12..43 of t11, the 24x24 concatenation read by upsampling_1.
		GraphBuilder.conv().input(t3).output(t13).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(4660, 9216).biasRange(13876, 32).name("operation_Iris__encoder_conv_2_1_M_M.float32").build();
		// Writes channels 32..63 of t7; channels 0..31 come from decoder_conv_2_1.
		GraphBuilder.pooling().input(t13).output(t9).kernel(2, 2).padding(0, 0, 0, 0).stride(2, 2).name("operation_Iris__pool_2.float32").build();
		GraphBuilder.conv().input(t9).output(t4).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(13908, 18432).biasRange(32340, 64).name("operation_Iris__mid_conv_0_M_M.float32").build();
		GraphBuilder.conv().input(t4).output(t5).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(32404, 36864).biasRange(69268, 64).name("operation_Iris__mid_conv_1_M_M.float32").build();
		GraphBuilder.conv().input(t5).output(t6).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(69332, 18432).biasRange(87764, 32).name("operation_Iris__decoder_conv_2_0_M_M.float32").build();
		GraphBuilder.conv().input(t6).output(t8).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(87796, 9216).biasRange(97012, 32).name("operation_Iris__decoder_conv_2_1_M_M.float32").build();
		// t7 holds t8 and t9 as 64 channels, upsampled from 12x12 to 24x24.
		GraphBuilder.upsampling().input(t7).output(t10).scale(2, 2).name("operation_Iris__upsampling_2.float32").build();
		GraphBuilder.conv().input(t10).output(t12).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(97044, 6912).biasRange(103956, 12).name("operation_Iris__decoder_conv_1_0_M_M.float32").build();
		// t11 is t12 (12) plus t13 (32) = 44 channels, hence 3168 = 8*44*9 weights next.
		GraphBuilder.upsampling().input(t11).output(t14).scale(2, 2).name("operation_Iris__upsampling_1.float32").build();
		GraphBuilder.conv().input(t14).output(t16).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(103968, 3168).biasRange(107136, 8).name("operation_Iris__decoder_conv_0_0_M_M.float32").build();
		// t15 is t16 (8) plus t17 (12) = 20 channels.
		GraphBuilder.upsampling().input(t15).output(t18).scale(2, 2).name("operation_Iris__upsampling_0.float32").build();
		GraphBuilder.conv().input(t18).output(t20).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).groups(1).weightsRange(107144, 720).biasRange(107864, 4).name("operation_Iris__last_conv_0_M_M.float32").build();
		// Reads t19, last_conv's 4 channels followed by encoder_conv_0's 8: 432 = 4*12*9.
		GraphBuilder.conv().input(t19).output(t22).kernel(3, 3).padding(1, 1, 1, 1).stride(1, 1).weightsRange(107868, 432).biasRange(108300, 4).name("operation_Iris__out_convolution.float32").build();
	}

	@Override
	public int getMaskChannel() {
		// Same channel argument the softmax steps pass with t2 and t5.
		return 1;
	}

	@Override
	public int getInputSizeX() {
		// Matches the 96x96 camera tensor shapes.
		return 96;
	}

	@Override
	public int getInputSizeY() {
		return 96;
	}
}
