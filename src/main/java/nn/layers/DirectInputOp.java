/*
 * Feeds one of the supplied textures, chosen by the INPUT_NUM constant, to the input_direct shader
 * along with the output size.
 */
package nn.layers;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.utils.GlUtils2;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.util.List;

public class DirectInputOp extends NeuralModelBase {

    /**
     * This lookup runs after the superclass constructor, so program is already assigned.
     */
    private final int cameraYLocation = GLES20.glGetUniformLocation(program, "textureCameraY");
    private final int inputIndex;

    public DirectInputOp(int nonArm, int isArm, @NonNull ProgramConfig programConfig) {
        super(nonArm, isArm, programConfig, null, 0);
        inputIndex = programConfig.getConstant("INPUT_NUM");

    }

    @Override
    protected void collectOperands(@NonNull List<Uniform> uniforms, @NonNull ProgramConfig c) {
        uniforms.add(Uniform.ofInt("width", c.getOutputWidth()));
        uniforms.add(Uniform.ofInt("height", c.getOutputHeight()));
    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/input_direct.glsl";
    }

    @Override
    public void prepare(@NonNull final float[] rawData, @NonNull final int[] textures,
                        @NonNull final int[] nativeTextures) {
        // textures must be longer than inputIndex. The chosen texture goes to unit 0 through the
        // textureCameraY sampler, the same name the camera input uses.
        GlUtils2.bindTextureUnit(0, cameraYLocation, textures[inputIndex], false);
    }
}
