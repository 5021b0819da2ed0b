/*
 * Lets network constructors call static factories instead of passing their network around. bind
 * records the network in a per-thread slot, and every factory method reads that slot and asks the
 * bound network for a new builder or layer. Several names lead to the same factory: four lead to
 * newTensorBuilder and three to newConvolution. Each call, whatever its name, returns a new object
 * from that one factory.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.NonNull;

import nn.ChannelSliceLayer;
import nn.ConvolutionLayer;
import nn.MultiInputLayer;
import nn.Network;
import nn.PoolLayer;
import nn.SinkLayer;
import nn.TensorBuilder;
import nn.UnPoolingBuilder;

/**
 * The builders of the network under construction on this thread, under the names five of the
 * networks ask for them by. AbstractNetwork's constructor binds its network here, so each call
 * from a network's constructor adds to that network.
 */
final class GraphBuilder {
    /**
     * A ThreadLocal, so networks built on different threads at the same time each see their own; a
     * network stays bound on its thread until the next bind replaces it.
     */
    private static final ThreadLocal<Network> BUILDING = new ThreadLocal<>();

    private GraphBuilder() {
    }

    static void bind(@NonNull Network network) {
        BUILDING.set(network);
    }

    @NonNull
    private static Network building() {
        // Returns null when bind was never called on this thread, so every factory call needs a
        // bind on this thread first.
        return BUILDING.get();
    }

    @NonNull
    static TensorBuilder tensors() {
        return building().newTensorBuilder();
    }

    @NonNull
    static TensorBuilder tensor() {
        return building().newTensorBuilder();
    }

    @NonNull
    static TensorBuilder operand() {
        return building().newTensorBuilder();
    }

    @NonNull
    static TensorBuilder newOperand() {
        return building().newTensorBuilder();
    }

    @NonNull
    static SinkLayer newBufferedCameraInput() {
        return building().newBufferedCameraInput();
    }

    @NonNull
    static MultiInputLayer newCameraInput() {
        return building().newCameraInput();
    }

    @NonNull
    static ConvolutionLayer conv() {
        return building().newConvolution();
    }

    @NonNull
    static ConvolutionLayer convolution() {
        return building().newConvolution();
    }

    @NonNull
    static ConvolutionLayer newConv() {
        return building().newConvolution();
    }

    @NonNull
    static PoolLayer pooling() {
        return building().newPoolingFactory();
    }

    @NonNull
    static UnPoolingBuilder upsampling() {
        return building().newUnPoolingBuilder();
    }

    @NonNull
    static ChannelSliceLayer newSoftMax() {
        return building().newSoftMax();
    }
}
