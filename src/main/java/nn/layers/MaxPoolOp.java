package nn.layers;

import androidx.annotation.NonNull;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.util.List;

/**
 * Max pooling layer. It has no weights, so no buffer is passed to the base class.
 */
public class MaxPoolOp extends NeuralModelBase {


    public MaxPoolOp(final int uid, final int sid, final @NonNull ProgramConfig programConfig) {
        super(uid, sid, programConfig, null, 2);
    }

    @Override
    protected void collectOperands(final @NonNull List<Uniform> uniforms,
                                   final @NonNull ProgramConfig c) {

        // The geometry uniforms use the same getters as ConvolutionOp: channels for width, rows
        // for height.
        uniforms.add(Uniform.ofInt("inputWidth", c.getInputChannels()));
        uniforms.add(Uniform.ofInt("inputHeight", c.getInputRows()));
        uniforms.add(Uniform.ofInt("outputWidth", c.getOutputChannels()));
        uniforms.add(Uniform.ofInt("outputHeight", c.getOutputHeight()));

        // The x uniforms take the Height/Y getters and the y uniforms take the Width/X getters;
        // keep this pairing.
        uniforms.add(Uniform.ofInt("kernelSize_x", c.getDispatchHeight()));
        uniforms.add(Uniform.ofInt("kernelSize_y", c.getDispatchWidth()));
        uniforms.add(Uniform.ofInt("stride_x", c.getParamSizeY()));
        uniforms.add(Uniform.ofInt("stride_y", c.getParamSizeX()));
        uniforms.add(Uniform.ofInt("padSizeX_start", c.getParamOffset()));
        uniforms.add(Uniform.ofInt("padSizeX_end", c.getParamWidth()));
        uniforms.add(Uniform.ofInt("padSizeY_start", c.getParamDepth()));
        uniforms.add(Uniform.ofInt("padSizeY_end", c.getParamHeight()));
    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/max_pool.glsl";
    }

}
