package com.fenriro.tech.demo.nn;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import gpu.Computable;

import gpu.compute.ComputeKernel;

import nn.Network;

public abstract class AbstractNetwork implements Computable, ComputeKernel {
	protected final Network network;
	private boolean mFirstRun = true;

	/**
	 * Weights load here, before a subclass constructor builds layers over them.
	 */
	AbstractNetwork(String weightsFile) {
		network = new Network();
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

	public void runComputeWithTest() {
		network.assignLayerIndices();
	}
}
