/*
 * Applies softmax through the softmax shader and writes the result to one of the native textures,
 * chosen by the OUTPUT_NUM constant. collectOperands describes the input size and channel count,
 * and prepare attaches the output image before dispatch.
 */
package nn.layers;

import android.opengl.GLES30;
import android.opengl.GLES31;

import androidx.annotation.NonNull;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.util.List;

public class SoftmaxOp extends NeuralModelBase {
    private final int outputIndex;

    public SoftmaxOp(int nonArm, int isArm, @NonNull ProgramConfig programConfig) {
        super(nonArm, isArm, programConfig, null, 0);
        outputIndex = programConfig.getConstant("OUTPUT_NUM");
    }

    @Override
    protected void collectOperands(@NonNull List<Uniform> uniforms, @NonNull ProgramConfig c) {
        uniforms.add(Uniform.ofInt("width", c.getInputWidth()));
        uniforms.add(Uniform.ofInt("height", c.getInputHeight()));
        // The channel count comes from the OUT_CHANNEL constant rather than from getInputChannels.
        uniforms.add(Uniform.ofInt("channel", c.getConstant("OUT_CHANNEL")));
        uniforms.add(Uniform.ofInt("plane", c.getInputPlane()));
    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/softmax.glsl";
    }

    @Override
    protected void prepare(@NonNull float[] rawData, @NonNull int[] textures,
                           @NonNull int[] nativeTextures) {
        // nativeTextures must be longer than outputIndex. Unit 6 is bound layered, write-only, as
        // RGBA16F.
        GLES31.glBindImageTexture(6, nativeTextures[outputIndex], 0, true, 0,
                GLES31.GL_WRITE_ONLY, GLES30.GL_RGBA16F);
    }
}
