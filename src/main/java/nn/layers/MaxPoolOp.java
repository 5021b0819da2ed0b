/*
 * Runs max pooling through the max_pool shader, configured only by integer uniforms built from
 * ProgramConfig. It loads no parameter data and does not override prepare.
 */
package nn.layers;

import androidx.annotation.NonNull;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.util.List;

public class MaxPoolOp extends NeuralModelBase {


    /**
     * Passes a null buffer and creates no parameter handles, so this class has nothing extra to
     * release.
     */
    public MaxPoolOp(final int nonArm, final int isArm, final @NonNull ProgramConfig programConfig) {
        super(nonArm, isArm, programConfig, null, 2);
    }

    @Override
    protected void collectOperands(final @NonNull List<Uniform> uniforms,
                                   final @NonNull ProgramConfig c) {

        // Unlike ConvolutionOp, no channel or plane counts are sent. Sizes, kernel, stride and
        // both pads on each axis make up the whole configuration.
        uniforms.add(Uniform.ofInt("inputWidth", c.getInputWidth()));
        uniforms.add(Uniform.ofInt("inputHeight", c.getInputHeight()));
        uniforms.add(Uniform.ofInt("outputWidth", c.getOutputWidth()));
        uniforms.add(Uniform.ofInt("outputHeight", c.getOutputHeight()));

        uniforms.add(Uniform.ofInt("kernelSize_x", c.getKernelSizeX()));
        uniforms.add(Uniform.ofInt("kernelSize_y", c.getKernelSizeY()));
        uniforms.add(Uniform.ofInt("stride_x", c.getStrideX()));
        uniforms.add(Uniform.ofInt("stride_y", c.getStrideY()));
        uniforms.add(Uniform.ofInt("padSizeX_start", c.getPadXStart()));
        uniforms.add(Uniform.ofInt("padSizeX_end", c.getPadXEnd()));
        uniforms.add(Uniform.ofInt("padSizeY_start", c.getPadYStart()));
        uniforms.add(Uniform.ofInt("padSizeY_end", c.getPadYEnd()));
    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/max_pool.glsl";
    }

}
