/*
 * Wraps the GLES calls used to set up compute work: building a compute program from source,
 * uploading 16-bit data into a shader storage buffer, binding a texture to a unit and pointing a
 * sampler uniform at it, and logging the pending GL error. createComputeProgram relies on the
 * private compileShader and then on checkGlError, which reads one GL error flag and only logs it.
 * Every method issues GL calls, so each must run on a thread with a current GL context, and the
 * compute and storage-buffer calls need ES 3.1.
 */
package com.fenriro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.ShortBuffer;

public final class GlUtils2 {
    /**
     * Shared decode options: ARGB_8888, no density scaling and no premultiplied alpha, so decoded
     * pixels keep their stored values; the object is public and mutable, so a change here affects
     * every caller.
     */
    public static final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    static {
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inScaled = false;
        bitmapOptions.inPremultiplied = false;
        bitmapOptions.inMutable = false;
    }

    static public int createComputeProgram(@NonNull String source) {
        int program = GLES31.glCreateProgram();
        int compute = compileShader(source);
        GLES31.glAttachShader(program, compute);
        GLES31.glLinkProgram(program);
        checkGlError("Load Compute program source = " + source);
        return program;
    }

    static public int createIndexBuffer(@NonNull ShortBuffer attributes, int subBufferOffset, int indicesCount) {
        // glBufferData reads from the buffer's current position, so this makes the upload start at
        // subBufferOffset, counted in shorts.
        attributes.position(subBufferOffset);
        int[] aIndexBufferHandles = new int[1];
        GLES20.glGenBuffers(1, aIndexBufferHandles, 0);
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, aIndexBufferHandles[0]);
        // Size is in bytes at 2 per short; e.g. 300 indices give 600 bytes.
        GLES20.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, indicesCount * 2, attributes, GLES30.GL_DYNAMIC_COPY);
        // Unbinds so later storage-buffer calls cannot modify this buffer by accident.
        GLES20.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
        return aIndexBufferHandles[0];
    }

    /**
     * Units 1 to 7 map to GL_TEXTURE1 to GL_TEXTURE7, and any other value falls back to unit 0;
     * texunit is overwritten so the sampler uniform matches the unit actually activated, e.g. 9
     * activates unit 0 and sets the uniform to 0.
     */
    static public void bindTextureUnit(int texunit, int hTexture, int textureId, boolean external) {
        int target = GLES20.GL_TEXTURE_2D;
        int index;
        switch (texunit) {
            case 1:
                index = GLES20.GL_TEXTURE1;
                texunit = 1;
                break;
            case 2:
                index = GLES20.GL_TEXTURE2;
                texunit = 2;
                break;
            case 3:
                index = GLES20.GL_TEXTURE3;
                texunit = 3;
                break;
            case 4:
                index = GLES20.GL_TEXTURE4;
                texunit = 4;
                break;
            case 5:
                index = GLES20.GL_TEXTURE5;
                texunit = 5;
                break;
            case 6:
                index = GLES20.GL_TEXTURE6;
                texunit = 6;
                break;
            case 7:
                index = GLES20.GL_TEXTURE7;
                texunit = 7;
                break;
            default:
                index = GLES20.GL_TEXTURE0;
                texunit = 0;
                break;
        }
        // External OES textures need their own bind target rather than GL_TEXTURE_2D.
        if (external)
            target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        GLES20.glActiveTexture(index);
        GLES20.glBindTexture(target, textureId);
        // glUniform writes to the program currently in use, so that program must be bound with
        // glUseProgram before this call.
        GLES20.glUniform1i(hTexture, texunit);
    }

    static public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // The error code is logged in hex, e.g. 0x502 for an invalid operation.
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GL", msg);
        }
    }

    private static int compileShader(final String source) {
        final int[] compileStatus = new int[1];
        int shader = GLES31.glCreateShader(GLES31.GL_COMPUTE_SHADER);
        // A result of 0 means GL could not create a shader object, and callers treat 0 as failure.
        if (shader == 0) {
            return 0;
        }
        // Pass in the shader source.
        GLES31.glShaderSource(shader, source);
        // Compile the shader.
        GLES31.glCompileShader(shader);
        // Get the compilation status.
        GLES31.glGetShaderiv(shader, GLES31.GL_COMPILE_STATUS, compileStatus, 0);
        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            // The info log is read before deleting, since it is no longer available once the
            // shader is gone.
            Log.e("SHADER", GLES31.glGetShaderInfoLog(shader));
            GLES31.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

}
