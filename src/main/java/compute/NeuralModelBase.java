/*
 * Base for layers that each run as one GPU compute dispatch. Subclasses supply the shader name,
 * their int constants and any extra bindings. The constructor turns those constants into
 * declarations and splices them in at the shader's //[LAYOUT] marker, so one shader file serves
 * every size and setting. compute and release act on a GL program, so they need the GL context the
 * program was made in to be current.
 */
package compute;

import android.opengl.GLES31;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.utils.ComputeUtils;
import com.fenriro.utils.GlUtils2;

import gpu.compute.ComputeSize;
import gpu.compute.ComputeStage;
import gpu.compute.Operand;
import gpu.compute.Uniform;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One layer as one compute program. The constructor reads the layer's shader, declares the values
 * collectOperands gives as int constants, sizes the work groups on the output and links the
 * program; compute binds the tensors (input at 0, outputs from 1, then the channel source),
 * lets the layer bind the rest in prepare and dispatches.
 */
public abstract class NeuralModelBase implements ComputeStage {
    /**
     * Set before any subclass field initialiser runs.
     */
    protected final int program;
    /**
     * 0 where tensors and weights are kept in buffers (ARM), 1 where they are textures.
     */
    protected final int nonArm;

    private final ProgramConfig config;
    private final ComputeSize computeSize;

    /**
     * @param isArm the opposite flag of nonArm; nothing here needs both
     * @param mode how many bits of the output's channel count one invocation covers: 2 for the
     *             layers that work on four channels at a time, 0 for the input and output steps
     */
    protected NeuralModelBase(int nonArm, int isArm, @NonNull ProgramConfig config,
                              @Nullable ShortBuffer weights, int mode) {
        this.nonArm = nonArm;
        this.config = config;

        // getShaderSource, collectOperands and getOperand are called while this constructor runs,
        // before the subclass's constructor body, so they can rely only on what is passed in and
        // on constants.
        String shader = ComputeUtils.readShader(getShaderSource());

        List<Uniform> uniforms = new ArrayList<>();
        collectOperands(uniforms, config);
        // Settings no layer forwards itself: the fused activation and the upsampling factor.
        uniforms.add(Uniform.ofInt("groups", config.getGroups()));
        uniforms.add(Uniform.ofInt("dilation_x", config.getDilationX()));
        uniforms.add(Uniform.ofInt("dilation_y", config.getDilationY()));
        StringBuilder declarations = new StringBuilder();
        for (Uniform uniform : uniforms) {
            // Each uniform appends its own declaration, in the order it was collected.
            uniform.appendDeclaration(declarations);
        }

        // With mode 2, a 9-channel output needs (9 + 3) >> 2 = 3 groups of four as the third size;
        // with mode 0 the count stays 9.
        Operand output = getOperand();
        // Whole channel groups, rounded up: a 2-channel output still needs one group of four.
        computeSize = ComputeUtils.detectComputeSizes(output.getWidth(), output.getHeight(),
                (output.getChannels() + (1 << mode) - 1) >> mode);
        // The marker stays in the text. A shader without the marker is left unchanged by replace,
        // and then no constants are declared.
        shader = shader.replace("//[LAYOUT]", "//[LAYOUT]\n" + declarations);
        // Precision and the work-group layout from computeSize are added before compiling.
        program = GlUtils2.createComputeProgram(ComputeUtils.setupPrecisionAndLayout(shader, computeSize));
    }

    protected abstract void collectOperands(@NonNull List<Uniform> uniforms, @NonNull ProgramConfig config);

    @NonNull
    protected abstract String getShaderSource();

    /**
     * Binds what only this layer uses, with its program in use.
     */
    protected void prepare(@NonNull float[] rawData, @NonNull int[] textures, @NonNull int[] nativeTextures) {
    }

    @Override
    public void compute(@NonNull float[] rawData, @NonNull int[] textures, @NonNull int[] nativeTextures) {
        // The program goes into use first, because prepare expects its own program to be current.
        GLES31.glUseProgram(program);
        Operand input = config.getInput();
        if (input != null) {
            input.bindToIndex(0, GLES31.GL_READ_ONLY);
        }
        List<Operand> outputs = config.getOutputs();
        for (int i = 0; i < outputs.size(); i++) {
            // With two outputs, they take bindings 1 and 2 and a channel source then takes 3; the
            // shader's binding numbers follow this order.
            outputs.get(i).bindToIndex(1 + i, GLES31.GL_WRITE_ONLY);
        }
        Operand channelSource = config.getChannelSource();
        if (channelSource != null) {
            channelSource.bindToIndex(1 + outputs.size(), GLES31.GL_WRITE_ONLY);
        }
        // Runs after the standard bindings, so anything a layer binds here at the same index
        // replaces them.
        prepare(rawData, textures, nativeTextures);
        GLES31.glDispatchCompute(computeSize.getDispatchSizeX(), computeSize.getDispatchSizeY(),
                computeSize.getDispatchSizeZ());
        // Makes this dispatch's writes visible to whichever stage reads them next.
        GLES31.glMemoryBarrier(GLES31.GL_ALL_BARRIER_BITS);
    }

    /**
     * The tensor this layer writes: its first output, or the channel source of an output step.
     */
    @Override
    @NonNull
    public Operand getOperand() {
        List<Operand> outputs = config.getOutputs();
        // An output step has no outputs, so its channel source stands in for them.
        return outputs.isEmpty() ? config.getChannelSource() : outputs.get(0);
    }

    @Override
    public void release() {
        // After this call the program id no longer names a program.
        GLES31.glDeleteProgram(program);
    }
}
