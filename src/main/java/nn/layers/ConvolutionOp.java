/*
 * Runs a 2D convolution through the conv2D shader and owns the weight, bias and alpha parameter
 * blocks read from the model's ShortBuffer. The constructor uploads each block as either a GL
 * buffer or a texture. prepare binds the blocks to slots 3, 4 and 7 before a dispatch, and release
 * deletes them after the base cleanup. collectOperands turns the ProgramConfig geometry into
 * integer uniforms.
 */
package nn.layers;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import androidx.annotation.NonNull;

import com.fenriro.utils.GlUtils2;
import com.fenriro.utils.TextureFactory;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.compute.Uniform;

import java.nio.ShortBuffer;
import java.util.List;

public class ConvolutionOp extends NeuralModelBase {

    /**
     * GL names of the parameter blocks. nonArm decides whether each one is a buffer or a texture,
     * and alpha may be 0 on the texture path when there is no alpha data.
     */
    private final int weights;
    private final int bias;
    private final int alpha;

    public ConvolutionOp(final int nonArm, final int isArm, final @NonNull ProgramConfig programConfig,
                         final @NonNull ShortBuffer buffer) {
        super(nonArm, isArm, programConfig, buffer, 2);

        // These offsets and sizes locate each parameter block inside buffer, the same buffer that
        // is handed to the superclass.
        final int filterOffset = programConfig.getConstant("WEIGHT_OFFSET");
        final int filterSize = programConfig.getConstant("WEIGHT_SIZE");
        final int biasOffset = programConfig.getConstant("BIAS_OFFSET");
        final int biasSize = programConfig.getConstant("BIAS_SIZE");
        final int alphaOffset = programConfig.getConstant("ALPHA_OFFSET");
        final int alphaSize = programConfig.getConstant("ALPHA_SIZE");

        // With nonArm 0 (ARM) the three parameter blocks become GL buffers; otherwise they become
        // textures. prepare and release branch on the same nonArm test, so all three must stay in
        // step.
        if (nonArm == 0) { // weights kept in buffers
            this.weights = GlUtils2.createIndexBuffer(buffer, filterOffset, filterSize);
            this.bias = GlUtils2.createIndexBuffer(buffer, biasOffset, biasSize);
            this.alpha = GlUtils2.createIndexBuffer(buffer, alphaOffset, alphaSize);
        } else {
            weights = TextureFactory.createTextureVec4(buffer, filterOffset, filterSize, programConfig.getKernelSizeX(),
                    programConfig.getKernelSizeY(), programConfig.getInputChannels(),
                    programConfig.getOutputChannels(), programConfig.getWeightFormat());
            bias = TextureFactory.createTextureArray(buffer, biasOffset, 1, 1, programConfig.getOutputChannels(),
                    programConfig.getWeightFormat());
            // A non-positive ALPHA_SIZE leaves alpha as 0 here, while the buffer path above
            // creates an alpha buffer whatever its size.
            alpha = (alphaSize > 0) ? TextureFactory.createTextureArray(buffer, alphaOffset, 1, 1,
                    programConfig.getOutputChannels(), programConfig.getWeightFormat()) : 0;
        }
        GlUtils2.checkGlError("LOAD CONVOLUTION");
    }

    @Override
    public void collectOperands(final @NonNull List<Uniform> uniforms,
                                final @NonNull ProgramConfig c) {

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

        // Channels are packed four per vec4, so the counts are divided by 4 with truncation: 16
        // input channels give 4, and 6 would give 1.
        uniforms.add(Uniform.ofInt("channelsCount", c.getInputChannels() / 4));
        uniforms.add(Uniform.ofInt("filtersCount", c.getOutputChannels() / 4));

        // Only the end padding is added, so width 32 with padXEnd 1 gives a paddedWidth of 33.
        uniforms.add(Uniform.ofInt("paddedWidth", c.getInputWidth() + c.getPadXEnd()));
        uniforms.add(Uniform.ofInt("paddedHeight", c.getInputHeight() + c.getPadYEnd()));

        uniforms.add(Uniform.ofInt("kernelPlane", c.getKernelPlane()));
        uniforms.add(Uniform.ofInt("inputPlane", c.getInputPlane()));
        uniforms.add(Uniform.ofInt("outputPlane", c.getOutputPlane()));
        // Evaluated as (kernelPlane * inputChannels) / 4: a kernelPlane of 9 with 16 input
        // channels gives 144 / 4 = 36.
        uniforms.add(Uniform.ofInt("filterSize", c.getKernelPlane() * c.getInputChannels() / 4));
    }

    @Override
    protected @NonNull String getShaderSource() {
        return "shaders/operations/conv2D.glsl";
    }

    @Override
    protected void prepare(final @NonNull float[] rawData, final @NonNull int[] textures,
                           final @NonNull int[] nativeTextures) {
        if (nonArm == 0) { // weights kept in buffers
            // Both branches use slot 3 for weights, slot 4 for bias and slot 7 for alpha.
            GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 3, weights);
            GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 4, bias);
            GLES30.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 7, alpha);
        } else {
            // Each image is bound layered at level 0, read-only, as RGBA16F.
            GLES31.glBindImageTexture(3, weights, 0, true, 0, GLES31.GL_READ_ONLY, GLES30.GL_RGBA16F);
            GLES31.glBindImageTexture(4, bias, 0, true, 0, GLES31.GL_READ_ONLY, GLES30.GL_RGBA16F);
            GLES31.glBindImageTexture(7, alpha, 0, true, 0, GLES31.GL_READ_ONLY, GLES30.GL_RGBA16F);
        }
    }

    @Override
    public void release() {
        // The base cleanup runs first. The three handles are then deleted with the call that
        // matches how the constructor created them, and glDeleteTextures ignores a 0 alpha name.
        super.release();
        if (nonArm == 0) {
            GLES20.glDeleteBuffers(3, new int[]{weights, bias, alpha}, 0);
        } else {
            GLES20.glDeleteTextures(3, new int[]{weights, bias, alpha}, 0);
        }
    }

}
