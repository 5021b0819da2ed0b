package nn.layers;

import androidx.annotation.NonNull;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.util.List;

/**
 * Unpooling layer. Unlike pooling, it sends only kernel size and plane sizes, with no stride or
 * padding uniforms.
 */
public class UnPoolOp extends NeuralModelBase {

    public UnPoolOp(int uid, int sid, @NonNull ProgramConfig programConfig) {
        super(uid, sid, programConfig, null, 2);
    }

    @Override
    protected void collectOperands(final @NonNull List<Uniform> uniforms,
                                   final @NonNull ProgramConfig c) {
        uniforms.add(Uniform.ofInt("inputWidth", c.getInputChannels()));
        uniforms.add(Uniform.ofInt("inputHeight", c.getInputRows()));
        uniforms.add(Uniform.ofInt("outputWidth", c.getOutputChannels()));
        uniforms.add(Uniform.ofInt("outputHeight", c.getOutputHeight()));

        // The x uniform takes dispatch height and the y uniform takes dispatch width, as in
        // MaxPoolOp.
        uniforms.add(Uniform.ofInt("kernelSize_x", c.getDispatchHeight()));
        uniforms.add(Uniform.ofInt("kernelSize_y", c.getDispatchWidth()));

        uniforms.add(Uniform.ofInt("inputPlane", c.getInputSizeBytes()));
        uniforms.add(Uniform.ofInt("outputPlane", c.getOutputSizeBytes()));

    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/un_pool.glsl";
    }
}
