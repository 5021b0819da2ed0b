package com.fenriro.tech.demo.nn;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import gpu.Computable;

import gpu.compute.ComputeKernel;

import nn.Network;

public abstract class AbstractNetwork implements Computable, ComputeKernel {
	protected final Network network;
	/**
	 * The same network, under the name two of the networks build with.
	 */
	protected final Network nn;
	private boolean mFirstRun = true;

	/**
	 * Weights load here, before a subclass constructor builds layers over them.
	 */
	AbstractNetwork(String weightsFile) {
		network = new Network();
		nn = network;
		GraphBuilder.bind(network);
		network.loadWeights(weightsFile);
	}

	/**
	 * Overrides must call through so that the network itself runs.
	 */
	@Override
	@CallSuper
	public void compute(@NonNull final float[] src, @NonNull final int[] dims, @NonNull final int[] components) {
		network.compute(src, dims, components);
	}

	public float getUncertainty() {
		return 0.0f;
	}

	@Override
	public void release() {
		network.release();
	}

	/**
	 * The channel of the output texture that holds the mask.
	 */
	public abstract int getMaskChannel();

	/**
	 * The input's width and height, the size the camera frame or crop is sampled to.
	 */
	public abstract int getInputSizeX();

	public abstract int getInputSizeY();

	public void runComputeWithTest() {
		network.assignLayerIndices();
	}
}
