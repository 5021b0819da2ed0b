/*
 * Runs the un_pool shader with size, kernel and plane uniforms taken from ProgramConfig. It loads
 * no parameter data and adds no prepare step of its own.
 */
package nn.layers;

import androidx.annotation.NonNull;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.util.List;

public class UnPoolOp extends NeuralModelBase {

    public UnPoolOp(int nonArm, int isArm, @NonNull ProgramConfig programConfig) {
        super(nonArm, isArm, programConfig, null, 2);
    }

    @Override
    protected void collectOperands(final @NonNull List<Uniform> uniforms,
                                   final @NonNull ProgramConfig c) {
        // Unlike MaxPoolOp, no stride or padding uniforms are sent. The input and output sizes
        // plus the kernel size are all the geometry given.
        uniforms.add(Uniform.ofInt("inputWidth", c.getInputWidth()));
        uniforms.add(Uniform.ofInt("inputHeight", c.getInputHeight()));
        uniforms.add(Uniform.ofInt("outputWidth", c.getOutputWidth()));
        uniforms.add(Uniform.ofInt("outputHeight", c.getOutputHeight()));

        uniforms.add(Uniform.ofInt("kernelSize_x", c.getKernelSizeX()));
        uniforms.add(Uniform.ofInt("kernelSize_y", c.getKernelSizeY()));

        uniforms.add(Uniform.ofInt("inputPlane", c.getInputPlane()));
        uniforms.add(Uniform.ofInt("outputPlane", c.getOutputPlane()));

    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/un_pool.glsl";
    }
}
