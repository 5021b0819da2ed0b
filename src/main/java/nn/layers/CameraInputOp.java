/*
 * Feeds two camera textures and a 4x4 matrix into the input_camera shader. collectOperands
 * supplies the output size as uniforms, and prepare binds the matrix and both textures for each
 * run.
 */
package nn.layers;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.utils.GlUtils2;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.util.List;

public class CameraInputOp extends NeuralModelBase {

    /**
     * Field initializers run after the superclass constructor, so these lookups rely on program
     * already being set by then.
     */
    private final int inputMatrixLocation =
            GLES20.glGetUniformLocation(program, "inputMatrix");
    private final int cameraYLocation =
            GLES20.glGetUniformLocation(program, "textureCameraY");
    private final int cameraUVLocation =
            GLES20.glGetUniformLocation(program, "textureCameraUV");

    public CameraInputOp(final int nonArm, final int isArm, final @NonNull ProgramConfig programConfig) {
        super(nonArm, isArm, programConfig, null, 0);
    }

    @Override
    protected void collectOperands(@NonNull List<Uniform> uniforms, @NonNull ProgramConfig c) {
        // aspectN and aspectD are always 4 and 3, whatever the ProgramConfig holds.
        uniforms.add(Uniform.ofInt("aspectN", 4));
        uniforms.add(Uniform.ofInt("aspectD", 3));
        uniforms.add(Uniform.ofInt("width", c.getOutputWidth()));
        uniforms.add(Uniform.ofInt("height", c.getOutputHeight()));
    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/input_camera.glsl";
    }

    @Override
    public void prepare(@NonNull final float[] rawData, @NonNull final int[] textures,
                        final @NonNull int[] nativeTextures) {
        // Reads the first 16 floats of rawData as one column-major matrix, and textures must hold
        // at least two entries for the binds below.
        GLES20.glUniformMatrix4fv(inputMatrixLocation, 1, false, rawData, 0);
        GlUtils2.bindTextureUnit(0, cameraYLocation, textures[0], false);
        GlUtils2.bindTextureUnit(1, cameraUVLocation, textures[1], false);
    }
}
