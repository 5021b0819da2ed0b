/*
 * Moves float data between host arrays and an Operand's texture by running small compute shaders:
 * setFloatsToTexture uploads the array into a temporary storage buffer and a shader copies it into
 * the image, while getFloatsFromTexture has a shader copy the image into a temporary buffer that
 * is then read back through GlBufferUtils.readFloats. Both build their shader from a template,
 * patching texture format, buffer element type, workgroup layout and a texel offset, then
 * dispatch, wait with glFinish and delete the temporary buffer and program, so each call compiles
 * a fresh program.
 */
package gpu;

import static android.opengl.GLES31.*;
import static com.fenriro.utils.ComputeUtils.detectComputeSizes;
import static com.fenriro.utils.ComputeUtils.readShader;
import static com.fenriro.utils.ComputeUtils.setupPrecisionAndLayout;
import static com.fenriro.utils.GlUtils2.checkGlError;
import static com.fenriro.utils.GlUtils2.createComputeProgram;
import static gpu.GlBufferUtils.readFloats;

import androidx.annotation.NonNull;

import gpu.compute.ComputeSize;
import gpu.compute.Operand;
import gpu.compute.OperandArrays;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureTransfer {

    public static void setFloatsToTexture(@NonNull Operand texture, @NonNull float[] input) {
        // The value from getFloatSizeBytes is compared with GL internal-format constants; for the
        // two RGBA formats four channels share one texel, so channel counts and offsets are
        // divided by 4.
        final boolean isVec4 = texture.getFloatSizeBytes() == GL_RGBA32F || texture.getFloatSizeBytes() == GL_RGBA16F;
        final int channelDivider = isVec4 ? 4 : 1;

        // Dispatch depth is counted in texels, e.g. 16 channels in an RGBA format give a depth of
        // 4, while r32f keeps all 16.
        ComputeSize s = detectComputeSizes(texture.getWidth(), texture.getHeight(), (texture.getChannels() / channelDivider));

        final String textureFormat;
        final String bufferFormat;

        // Any format other than GL_R32F and GL_RGBA16F gets the rgba32f qualifier in the shader.
        if (texture.getFloatSizeBytes() == GL_R32F) {
            textureFormat = "r32f";
        } else if (texture.getFloatSizeBytes() == GL_RGBA16F) {
            textureFormat = "rgba16f";
        } else {
            textureFormat = "rgba32f";
        }
        if (isVec4) {
            bufferFormat = "vec4";
        } else {
            bufferFormat = "float";
        }

        String src = readShader("shaders/utils/test_buffer_2_texture.glsl")
                .replace("format_texture", textureFormat)
                .replace("format_buffer", bufferFormat);
        src = setupPrecisionAndLayout(src, s);
        // The operand's offset is converted to texel units before it is baked into the shader,
        // e.g. an offset of 8 channels in an RGBA format becomes 2.
        src = src.replace("OUT_OFFSET", Integer.toString(texture.getOffset() / channelDivider));
        final int programD = createComputeProgram(src);

        final int locD = glGetUniformLocation(programD, "paramsC");

        int[] sizes = OperandArrays.toSizeArray(texture);

        final int SIZE_OF_FLOAT = Float.BYTES;
        final int size = input.length * SIZE_OF_FLOAT;
        // glBufferData needs a direct buffer in native order, so the array is copied into one and
        // rewound so the upload starts at element 0.
        FloatBuffer fbuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fbuffer.put(input).rewind();


        final int[] values = new int[1];
        glGenBuffers(1, values, 0);
        final int dbo = values[0];
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, dbo);
        glBufferData(GL_SHADER_STORAGE_BUFFER, size, fbuffer, GL_STATIC_READ);
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, 0);

        glUseProgram(programD);

        // The input buffer goes to storage binding 0 and the texture, write-only, to image unit 1.
        glBindBufferBase(GL_SHADER_STORAGE_BUFFER, 0, dbo);
        // layered is true, so every layer of the texture is bound rather than only layer 0,
        // letting the dispatch depth cover all layers.
        glBindImageTexture(1, texture.getId(), 0, true, 0, GL_WRITE_ONLY, texture.getFloatSizeBytes());
        glUniform4iv(locD, 1, sizes, 0);
        glDispatchCompute(s.getDispatchSizeX(), s.getDispatchSizeY(), s.getDispatchSizeZ());
        // The barrier makes the shader's image writes visible to later GL commands, and glFinish
        // then blocks until the dispatch has completed before the buffer and program are deleted.
        glMemoryBarrier(GL_ALL_BARRIER_BITS);
        checkGlError(" setFloatsToTexture.glDispatchCompute() ");

        glFinish();

        glDeleteBuffers(1, values, 0);
        glDeleteProgram(programD);
    }

    public static float[] getFloatsFromTexture(@NonNull Operand texture) {
        final boolean isVec4 = texture.getFloatSizeBytes() == GL_RGBA32F || texture.getFloatSizeBytes() == GL_RGBA16F;
        final int channelDivider = isVec4 ? 4 : 1;

        ComputeSize s = detectComputeSizes(texture.getWidth(), texture.getHeight(), (texture.getChannels() / channelDivider));

        final String textureFormat;
        final String bufferFormat;

        if (texture.getFloatSizeBytes() == GL_R32F) {
            textureFormat = "r32f";
        } else if (texture.getFloatSizeBytes() == GL_RGBA16F) {
            textureFormat = "rgba16f";
        } else {
            textureFormat = "rgba32f";
        }
        if (isVec4) {
            bufferFormat = "vec4";
        } else {
            bufferFormat = "float";
        }

        String src = readShader("shaders/utils/test_texture_2_buffer.glsl")
                .replace("format_texture", textureFormat)
                .replace("format_buffer", bufferFormat);
        // For vec4 formats every ".r" substring in the patched template text is deleted before the
        // layout is set up; the scalar path keeps it.
        if (isVec4) {
            src = src.replace(".r", "");
        }
        src = setupPrecisionAndLayout(src, s);
        src = src.replace("IN_OFFSET", Integer.toString(texture.getOffset() / channelDivider));
        final int programD = createComputeProgram(src);

        final int locD = glGetUniformLocation(programD, "paramsC");

        int[] sizes = OperandArrays.toSizeArray(texture);

        final int[] values = new int[1];
        glGenBuffers(1, values, 0);
        final int dbo = values[0];
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, dbo);
        // The destination buffer gets the operand's byte size and no initial data; the shader
        // writes it at storage binding 1 while the texture is read from image unit 0.
        glBufferData(GL_SHADER_STORAGE_BUFFER, texture.getBufferSizeBytes(), null, GL_DYNAMIC_COPY);
        glBindBuffer(GL_SHADER_STORAGE_BUFFER, 0);

        glUseProgram(programD);
        glBindImageTexture(0, texture.getId(), 0, true, 0, GL_READ_ONLY, texture.getFloatSizeBytes());
        glBindBufferBase(GL_SHADER_STORAGE_BUFFER, 1, dbo);
        glUniform4iv(locD, 1, sizes, 0);
        glDispatchCompute(s.getDispatchSizeX(), s.getDispatchSizeY(), s.getDispatchSizeZ());
        glMemoryBarrier(GL_ALL_BARRIER_BITS);
        checkGlError(" getFloatsFromTexture.glDispatchCompute() ");

        glFinish();
        // glFinish has waited for the dispatch, so the mapped read sees the shader's output;
        // readFloats binds and unbinds the storage target itself and returns getBufferSizeBytes /
        // 4 floats.
        float[] out = readFloats(dbo, texture.getBufferSizeBytes(), Float.BYTES);

        // The program is made non-current before it is deleted.
        glUseProgram(0);
        glDeleteBuffers(1, values, 0);
        glDeleteProgram(programD);

        return out;
    }
}
