/*
 * Builds and runs a sequence of GPU compute layers over tensors it creates and owns. The
 * constructor reads the GL vendor once and fixes two opposite ARM flags. Those flags choose the
 * tensor storage (buffers on ARM, textures elsewhere) and are handed unchanged to every op. A
 * caller loads weights, creates tensors, and adds ops directly or through the builder objects.
 * compute() then runs the ops in list order, and release() frees the ops before the tensors.
 */
package nn;

import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.utils.FileUtilsNN;
import com.fenriro.utils.GlUtils2;

import compute.ProgramConfig;

import gpu.Computable;
import gpu.compute.BufferOperand;
import gpu.compute.BufferRangeOperand;
import gpu.compute.ComputeKernel;
import gpu.compute.ImageOperand;
import gpu.compute.Operand;
import gpu.compute.Operation;
import gpu.compute.TextureOperand;

import nn.layers.CameraInputOp;
import nn.layers.ConvolutionOp;
import nn.layers.DirectInputOp;
import nn.layers.MaxPoolOp;
import nn.layers.SoftmaxOp;
import nn.layers.UnPoolOp;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Owns every tensor made by createTensorAuto, createTensorFromShape and createTensor, and every
 * layer added; release() frees both. Layers run in the order they were added.
 */
public class Network implements Computable, ComputeKernel {
    /**
     * Null until loadWeights() runs. A later load replaces this reference but does not reach ops
     * or builders that already hold the old one.
     */
    private ShortBuffer weights;
    private final int isArm;
    private final int nonArm;
    /**
     * Tensors this network releases, in creation order; views from createReshaped and
     * createResized are never added.
     */
    private List<Operand> tensors = new ArrayList<>();
    /**
     * Ops in run order; compute() and assignLayerIndices() both walk this list by index.
     */
    private List<Operation> layers = new ArrayList<>();

    public Network() {
        // Needs a current GL context on this thread; a null vendor string would throw here.
        String vendor = GLES20.glGetString(GLES20.GL_VENDOR).toUpperCase(Locale.ENGLISH);
        // nonArm and isArm are always opposite 0/1 flags, and both are handed to every layer op.
        nonArm = (!vendor.contains("ARM")) ? 1 : 0;
        isArm = vendor.contains("ARM") ? 1 : 0;
    }

    public void loadWeights(@NonNull String weightFile) {
        // Must run before newConvolution() or addConvolution2D(), which pass on the weights
        // field as it stands at that moment.
        weights = FileUtilsNN.readShortBuffer(weightFile);
    }

    /**
     * Unlike createTensorFromShape, this ignores the vendor, so only sizes[1] picks the format;
     * {1, 3, 64, 64} gets the RGBA half-float texture and {1, 1, 64, 64} the R32f one.
     */
    @NonNull
    public Operand createTensorAuto(int[] sizes) {
        Operand tensor;
        // One channel gets a single-channel 32-bit float texture; any other count gets an RGBA
        // half-float texture.
        if (sizes[1] == 1) {
            tensor = TextureOperand.createR32f(sizes);
        } else {
            tensor = TextureOperand.createRgba16f(sizes);
        }
        tensors.add(tensor);
        return tensor;
    }

    @NonNull
    public Operand createTensorFromShape(int[] sizes) {
        Operand tensor;
        // ARM gets buffers and other GPUs get textures; in both branches 4 or more channels pick
        // the other element format.
        if (nonArm == 0) {
            // For example, sizes[1] = 3 gives fromSizesFloat on ARM, while the same shape
            // elsewhere gives an R32f texture.
            if (sizes[1] >= 4) {
                tensor = BufferOperand.fromSizes(sizes);
            } else {
                tensor = BufferOperand.fromSizesFloat(sizes);
            }
        } else {
            if (sizes[1] >= 4) {
                tensor = TextureOperand.createRgba16f(sizes);
            } else {
                tensor = TextureOperand.createR32f(sizes);
            }
        }
        tensors.add(tensor);
        return tensor;
    }

    @NonNull
    public SinkLayer newBufferedCameraInput() {
        return new SinkLayer(this);
    }

    @NonNull
    public MultiInputLayer newCameraInput() {
        return new MultiInputLayer(this);
    }

    @NonNull
    public ChannelSliceLayer newSoftMax() {
        return new ChannelSliceLayer(this);
    }

    @NonNull
    public PoolLayer newPoolingFactory() {
        return new PoolLayer(this);
    }

    @NonNull
    public ConvolutionLayer newConvolution() {
        return new ConvolutionLayer(this, weights);
    }

    @NonNull
    public TensorBuilder newTensorBuilder() {
        return new TensorBuilder(this);
    }

    @NonNull
    public Operand createTensor(int size) {
        Operand tensor;
        if (nonArm == 0) {
            // On ARM size goes to the buffer; elsewhere it is ignored and a 1x1x1x1 texture
            // is made.
            tensor = BufferOperand.fromSize(size);
        } else {
            tensor = TextureOperand.createR32f(new int[]{1, 1, 1, 1});
        }
        tensors.add(tensor);
        return tensor;
    }


    @NonNull
    public Operand createReshaped(@NonNull Operand origin, @NonNull int[] shape, int channelsOffset) {
        // origin must be a TextureOperand or this cast throws. The result is not added to tensors,
        // so release() does not release it.
        return new ImageOperand((TextureOperand) origin, shape, channelsOffset);
    }

    @NonNull
    public Operand createResized(@NonNull Operand origin, @NonNull int[] shape, int offset, int size) {
        // offset and size count floats and become bytes here; if getFloatSizeBytes() is 4, offset
        // 16 and size 8 give 64 and 32 bytes. origin must be a BufferOperand, and the result is
        // not added to tensors.
        return new BufferRangeOperand((BufferOperand) origin, shape,
                offset * origin.getFloatSizeBytes(),
                size * origin.getFloatSizeBytes());
    }

    public boolean isArm() {
        // Gives the same answer as the isArm field being 1.
        return nonArm == 0;
    }

    @NonNull
    public UnPoolingBuilder newUnPoolingBuilder() {
        return new UnPoolingBuilder(this);
    }

    // The names two of the networks ask for these builders by.

    @NonNull
    public TensorBuilder operand() {
        return newTensorBuilder();
    }

    @NonNull
    public ConvolutionLayer conv() {
        return newConvolution();
    }

    @NonNull
    public PoolLayer pooling() {
        return newPoolingFactory();
    }

    @NonNull
    public UnPoolingBuilder upsampling() {
        return newUnPoolingBuilder();
    }

    public void addBufferedCameraInput(@NonNull ProgramConfig conf, @Nullable String comment) {
        // Checking before and after construction ties a GL error to this op rather than to earlier
        // or later calls.
        GlUtils2.checkGlError("createCameraInput Start");
        // The vendor flags fixed in the constructor go into the op here and cannot change
        // afterwards.
        CameraInputOp op = new CameraInputOp(nonArm, isArm, conf);
        GlUtils2.checkGlError("createCameraInput End");
        // Both input ops are wrapped with 1 as the first argument; pooling, unpooling and
        // convolution use 2, and softmax uses 3.
        layers.add(new Operation(1, op, comment));
    }

    public void addCameraInput(@NonNull ProgramConfig conf, @Nullable String comment) {
        GlUtils2.checkGlError("createCameraInput Start");
        // Mirrors addBufferedCameraInput with a DirectInputOp in place of the CameraInputOp.
        DirectInputOp op = new DirectInputOp(nonArm, isArm, conf);
        GlUtils2.checkGlError("createCameraInput End");
        layers.add(new Operation(1, op, comment));
    }

    public void addMaxPooling(@NonNull ProgramConfig conf, @Nullable String comment) {
        GlUtils2.checkGlError("createMaxPooling Start");
        MaxPoolOp op = new MaxPoolOp(nonArm, isArm, conf);
        GlUtils2.checkGlError("createMaxPooling End");
        layers.add(new Operation(2, op, comment));
    }


    public void addUnPooling(@NonNull ProgramConfig conf, @Nullable String comment) {
        GlUtils2.checkGlError("create UnPooling START");
        UnPoolOp op = new UnPoolOp(nonArm, isArm, conf);
        GlUtils2.checkGlError("create UnPooling END");
        layers.add(new Operation(2, op, comment));
    }

    public void addConvolution2D(@NonNull ProgramConfig conf, @Nullable String comment) {
        GlUtils2.checkGlError("createConvolution2D Start");
        // The weights reference held at this moment goes into the op, so a later loadWeights does
        // not affect this convolution.
        ConvolutionOp op = new ConvolutionOp(nonArm, isArm, conf, weights);
        GlUtils2.checkGlError("createConvolution2D End");
        layers.add(new Operation(2, op, comment));
    }

    public void addSoftMax(@NonNull ProgramConfig conf, @Nullable String comment) {
        GlUtils2.checkGlError("create SoftMax Start");
        SoftmaxOp op = new SoftmaxOp(nonArm, isArm, conf);
        GlUtils2.checkGlError("create SoftMax End");
        layers.add(new Operation(3, op, comment));
    }

    @Override
    public void compute(@NonNull float[] source, @NonNull int[] srcSize, @NonNull int[] destSize) {
        // Every layer gets the same source and sizes. Each is bracketed by GL error checks tagged
        // with its index, so a failure names the layer.
        final int size = this.layers.size();
        // size is read once, so the loop covers exactly the ops present when compute starts.
        for (int i = 0; i < size; i++) {
            GlUtils2.checkGlError(" ERROR BEFORE [" + i + "] = " + layers.get(i).toString());
            Operation op = this.layers.get(i);
            op.compute(source, srcSize, destSize);
            GlUtils2.checkGlError(" ERROR AFTER [" + i + "]= " + layers.get(i).toString());
        }
    }

    @Override
    public void release() {
        // Layers are released first, then the tensors they used; clearing the lists makes a second
        // call do nothing.
        for (Operation op : layers) {
            op.release();
        }
        for (Operand tensor : tensors) {
            tensor.release();
        }
        layers.clear();
        tensors.clear();
    }

    /**
     * Passes each layer its position in run order; layers added after this call are not covered
     * until it runs again.
     */
    public void assignLayerIndices() {
        final int size = this.layers.size();
        for (int i = 0; i < size; i++) {
            // With three ops this calls run(0), run(1) and run(2), in that order.
            layers.get(i).run(i);
        }
    }
}
