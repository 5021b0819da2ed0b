/*
 * Static OpenGL ES 2.0 helpers. They build native-order direct buffers for a full-screen quad,
 * create and fill textures from a Bitmap or raw bytes, compile shaders and link programs, and read
 * pixels back through a temporary framebuffer. Every GL call needs a current context on the
 * calling thread. The quad buffers and the supportHalfFloatBuffer cache are shared static state
 * for all callers. The value -1 means "no texture" to the texture loaders and deleteTexture, while
 * a result of 0 from genTextureTry stops setup in loadTexture(Bitmap) and genTexture.
 */
package com.fenriro.offscreen.app.render;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.fenriro.sdk.internal.gl.GlUtils;

import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class MyGlUtils {
    public static final String TAG = "GlUtilsLog";
    public static final int NO_PROGRAM = 0;
    public static final int NO_TEXTURE = -1;
    public static final int SIZE_OF_FLOAT = 4;
    public static final int SIZE_OF_INT = 4;
    public static final int SIZEOF_SHORT = 2;
    /**
     * Holds zeros until the static block below runs; that block comes after every field
     * initializer, so the matrix is identity once class initialization has finished.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];
    /**
     * Column-major 4x4 that scales y by -1 and mirrors vertically; for example, the vertex (0.5,
     * 1) maps to (0.5, -1).
     */
    public static final float[] VERTEX_V_FLIP_MATRIX = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    /**
     * Clip-space x,y pairs for indices 0..3, ordered top-right, top-left, bottom-right,
     * bottom-left; the index and texture arrays depend on this order.
     */
    public static final float[] VERTEX_2D_ARRAY = new float[]{
            1.0F, 1.0F,
            -1.0F, 1.0F,
            1.0F, -1.0F,
            -1.0F, -1.0F

    };
    /**
     * Pairs up with VERTEX_2D_ARRAY by index, so the top-right corner (1,1) samples texture
     * coordinate (1,1).
     */
    public static final float[] TEX_COORD_ARRAY = new float[]{
            1.0F, 1.0F,
            0.0F, 1.0F,
            1.0F, 0.0F,
            0.0F, 0.0F
    };
    /**
     * Same as TEX_COORD_ARRAY with t swapped; for example, the top-right vertex samples (1,0),
     * which draws the image upside down.
     */
    public static final float[] TEX_COORD_V_FLIP_ARRAY = new float[]{
            1.0F, 0.0F,
            0.0F, 0.0F,
            1.0F, 1.0F,
            0.0F, 1.0F
    };
    /**
     * Two triangles, 0-1-2 (top-right, top-left, bottom-right) and 1-3-2 (top-left, bottom-left,
     * bottom-right), that together cover the quad.
     */
    public static final short[] INDEX_ARRAY = new short[]{0, 1, 2, 1, 3, 2};
    /**
     * These buffers are created during class initialization; the size constants are compile-time
     * constants, so they are already set at that point. Every caller shares one position, so code
     * that moves a buffer's position changes what all later users read.
     */
    public static FloatBuffer VERTEX_BUFFER = createFloatBuffer(VERTEX_2D_ARRAY);
    public static FloatBuffer TEXTURE_BUFFER = createFloatBuffer(TEX_COORD_ARRAY);
    public static FloatBuffer TEXTURE_V_FLIP_BUFFER = createFloatBuffer(TEX_COORD_V_FLIP_ARRAY);
    public static ShortBuffer INDEX_BUFFER = createShortBuffer(INDEX_ARRAY);
    // -1 = not yet queried, 0 = unsupported, 1 = supported
    public static int supportHalfFloatBuffer = -1;
    public static final int MAX_DATA_BYTES = 10240;
    public static final int DEFAULT_TARGET = GLES20.GL_TEXTURE_2D;
    public static final int DEFAULT_LEVEL = 0;
    public static final int DEFAULT_INTERNAL_FORMAT = GLES20.GL_RGBA;
    public static final int DEFAULT_FORMAT = GLES20.GL_RGBA;
    public static final int DEFAULT_TYPE = GLES20.GL_UNSIGNED_BYTE;
    public static final int DEFAULT_BORDER = 0;
    public static final String DEFAULT_ROOT_VALUE_SEPARATOR = " ";

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public MyGlUtils() {
    }

    /**
     * Native byte order lets GL read the floats as written; 8 floats take 32 bytes. The put leaves
     * the position at the end, so it is reset to 0, or GL would start reading past the data. The
     * cast to Buffer binds to Buffer.position(int), whose signature exists on every Java version.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZE_OF_FLOAT).order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        ((Buffer) fb).position(0);
        return fb;
    }

    /**
     * Same layout as createFloatBuffer, with 4 bytes for each int and the position rewound to 0.
     */
    public static IntBuffer createIntBuffer(int[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZE_OF_INT).order(ByteOrder.nativeOrder());
        IntBuffer iBuffer = bb.asIntBuffer();
        iBuffer.put(coords);
        ((Buffer) iBuffer).position(0);
        return iBuffer;
    }

    /**
     * Same layout as createFloatBuffer, with 2 bytes for each short; 6 indices take 12 bytes.
     */
    public static ShortBuffer createShortBuffer(short[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_SHORT).order(ByteOrder.nativeOrder());
        ShortBuffer sBuffer = bb.asShortBuffer();
        sBuffer.put(coords);
        ((Buffer) sBuffer).position(0);
        return sBuffer;
    }


    /**
     * Returns -1 for a null or recycled bitmap. If genTextureTry yields 0, nothing is set up and 0
     * is returned. Linear filtering with clamp-to-edge and no mipmaps lets ES 2.0 sample
     * non-power-of-two sizes. Unbinding at the end keeps later texture calls from changing this
     * texture.
     */
    public static int loadTexture(final Bitmap img) {
        if (img == null || img.isRecycled()) {
            return -1;
        }
        int tex = genTextureTry();

        if (tex != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        return tex;
    }


    /**
     * The array is pre-filled with -1, which is returned only if the query writes nothing; 0 means
     * the default framebuffer is bound.
     */
    public static int queryBindingFrameBuf() {
        int[] fb = new int[]{-1};
        queryBindingFrameBuf(fb);
        return fb[0];
    }

    public static void queryBindingFrameBuf(int[] fb) {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, fb, 0);
    }

    /**
     * With tex == -1 it creates a texture and uploads the whole bitmap. Otherwise it overwrites
     * the existing texture from (0,0), so the bitmap must fit that texture's size and format. Any
     * upload failure returns -1, and a new texture is deleted on failure. When recycled is true
     * the bitmap is recycled after either path, including failure. A null or recycled bitmap
     * returns tex unchanged. The texture stays bound afterward.
     */
    public static int loadTexture(Bitmap bitmap, int tex, boolean recycled) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int[] texture = new int[1];
            if (tex == -1) {
                tex = genTextureTry();
                texture[0] = tex;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                try {
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                } catch (Exception e) {
                    Log.e("OpenGlUtils", "loadTexture: ", e);
                    GLES20.glDeleteTextures(1, texture, 0);
                    texture[0] = -1;
                }
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);

                try {
                    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
                    texture[0] = tex;
                } catch (Exception e) {
                    Log.e("OpenGlUtils", "loadTexture: ", e);
                    texture[0] = -1;
                }
            }

            if (recycled) {
                bitmap.recycle();
            }

            return texture[0];
        } else {
            return tex;
        }
    }

    /**
     * With textureId == -1 it allocates storage of texWidth x texHeight; otherwise it replaces
     * that region of the given texture. data must hold the full image for format and type, so
     * 640x480 RGBA bytes need 1,228,800 bytes. A caught failure returns -1, and the texture is
     * left bound.
     */
    public static int loadTexture(ByteBuffer data, int textureId, int texWidth, int texHeight, int internalFormat, int format, int type) {
        int[] texture = new int[1];
        if (textureId == -1) {
            textureId = genTextureTry();
            texture[0] = textureId;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            try {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, texWidth, texHeight, 0, format, type, data);
            } catch (Exception e) {
                Log.e("OpenGlUtils", "loadTexture: ", e);
                texture[0] = -1;
            }
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            try {
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, texWidth, texHeight, format, type, data);
                texture[0] = textureId;
            }catch (Exception e) {
        Log.e("OpenGlUtils", "loadTexture: ", e);
        texture[0] = -1;
           }
        }
        return texture[0];
    }

    /**
     * glGetError reports one pending flag per call, so an error left over from any earlier GL call
     * also throws here. The message names op but not the error code.
     */
    public static void checkGlError(String op) {
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("checkGlError:" + op);
        }
    }

    /**
     * The method holds two locks, this class's monitor and GlUtils.class, so linking is serialized
     * with code that locks either one. Compile failures come back as 0 from loadShader, and link
     * failures also give 0. A GL error flagged by checkGlError throws instead.
     */
    public static synchronized int createProgram(String vertexSource, String fragmentSource) throws RuntimeException {
        synchronized (GlUtils.class) {
            int vertexShader;
            int[] linkStatus;
            if ((vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)) != 0) {
                int fragmentShader;
                if ((fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)) == 0) {
                    GLES20.glDeleteShader(vertexShader);
                    return 0;
                } else {
                    int program = GLES20.glCreateProgram();
                    checkGlError("glCreateProgram");
                    if (program == 0) {
                        Log.e(TAG, "Could not create program");
                    }

                    GLES20.glAttachShader(program, vertexShader);
                    checkGlError("glAttachShader");
                    GLES20.glAttachShader(program, fragmentShader);
                    checkGlError("glAttachShader");
                    GLES20.glLinkProgram(program);
                    linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // On link failure the info log is printed and the program deleted; the 0 that
                    // results also skips the detach calls below.
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Log.e(TAG, "Could not link program: ");
                        Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }

                    // The shaders are needed only until linking, so both are released here; a
                    // deleted (failed) program has already let them go.
                    if (vertexShader > 0) {
                        if (program != 0)
                            GLES20.glDetachShader(program, vertexShader);
                        GLES20.glDeleteShader(vertexShader);
                    }

                    if (fragmentShader > 0) {
                        if (program != 0)
                            GLES20.glDetachShader(program, fragmentShader);
                        GLES20.glDeleteShader(fragmentShader);
                    }

                    return program;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Always returns -1, so callers can write tex = deleteTexture(tex) to clear their handle. A
     * handle of -1 is never passed to GL.
     */
    public static int deleteTexture(int texture) {
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }

        return -1;
    }
    /**
     * Uses GL_TEXTURE_EXTERNAL_OES when isExternalOES is true, as SurfaceTexture output requires,
     * and GL_TEXTURE_2D otherwise. It throws only when the id is 0, and leaves the texture bound
     * to the chosen target.
     */
    public static int genTexture(boolean isExternalOES) {
        int texture = genTextureTry();
        if (texture != 0) {
            int textureType = isExternalOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glBindTexture(textureType, texture);
            GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        if (texture == 0) {
            throw new RuntimeException("Error loading texture.");
        } else {
            return texture;
        }
    }


    // Retries texture generation up to 10 more times while it yields -1
    public static int genTextureTry() {
        // Makes one call plus at most 10 retries, 11 in all, and returns the last value produced.
        int[] text = new int[1];
        GLES20.glGenTextures(1, text, 0);
        int i = 0;
        while (text[0] == -1) {
            if (i >= 10) {
                break;
            }
            i++;
            GLES20.glGenTextures(1, text, 0);
        }
        return text[0];
    }
    /**
     * Parses a version string such as "3.2" as a decimal and compares it with 3.0, so "2.0" gives
     * false. BigDecimal.compareTo ignores scale, so "3.00" counts as supported.
     */
    public static boolean isSupportGL30(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String str = am.getDeviceConfigurationInfo().getGlEsVersion();
        BigDecimal version = new BigDecimal(str);
        return version.compareTo(new BigDecimal("3.0")) >= 0;
    }



    public static boolean isSupportHalfFloatBuffer() {
        // The answer is cached after the first call that can read the extension string, which
        // needs a current GL context; without one nothing is cached and the answer is false.
        if (supportHalfFloatBuffer == -1) {
            String extension = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            if (TextUtils.isEmpty(extension)) {
                return false;
            }
            // The match is on substrings of the space-separated extension list, and either
            // extension sets the cache to supported.
            if (!extension.contains("GL_EXT_color_buffer_half_float") && !extension.contains("GL_EXT_color_buffer_float")) {
                supportHalfFloatBuffer = 0;
            } else {
                supportHalfFloatBuffer = 1;
            }
        }
        return supportHalfFloatBuffer == 1;
    }


    /**
     * Both a failed compile and a GL error after glCreateShader throw inside the try, are caught,
     * print a stack trace and return 0, so callers get 0 rather than an exception. After a failed
     * compile the info log is printed and the shader deleted first.
     */
    public static int loadShader(int shaderType, String source) throws RuntimeException {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(shaderType);
        try {
            checkGlError("glCreateShader type=" + shaderType);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ":");
                Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                throw new RuntimeException("can't load shader");
            }
            return shader;
        } catch (RuntimeException runEx) {
            runEx.printStackTrace();
        }
        return 0;
    }

    /**
     * It saves the current framebuffer binding, attaches the texture to a temporary framebuffer,
     * reads, then detaches, restores and deletes, so the caller's binding is unchanged. The
     * texture must be color-renderable. glReadPixels starts at the bottom row while a Bitmap
     * starts at the top, so the result is vertically mirrored compared with GL coordinates.
     */
    public static Bitmap readPixelsFrom2DTexture(int texture, int x, int y, int width, int height) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        int[] previousFrameBuffer = new int[1];
        queryBindingFrameBuf(previousFrameBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        Bitmap ret = readPixelsFromFrameBuffer(x, y, width, height);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
        GLES20.glDeleteFramebuffers(1, fb, 0);
        return ret;
    }

    public static Bitmap readPixelsFromFrameBuffer(int x, int y, int width, int height) {
        // Four bytes per pixel, so 100x50 needs 20,000 bytes. RGBA rows never need padding under
        // the default pack alignment of 4.
        ByteBuffer data = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(data);
        return bitmap;
    }

    /**
     * Reads from whatever framebuffer is bound now, in the same RGBA layout as
     * readPixelsFromFrameBuffer but without the Bitmap copy.
     */
    public static ByteBuffer readPixelsFromFrameBufferToBB(int x, int y, int width, int height) {
        ByteBuffer data = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        return data;
    }

    public static ByteBuffer readPixelsRgbFrom2DTextureToBB(int texture, int x, int y, int width, int height) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        int[] previousFrameBuffer = new int[1];
        queryBindingFrameBuf(previousFrameBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // Three bytes per pixel: at width 5 a row is 15 bytes, which alignment 4 would pad to 16
        // and overrun the buffer.
        ByteBuffer data = ByteBuffer.allocateDirect(width * height * 3).order(ByteOrder.nativeOrder());
        // Rows are packed without padding, as the buffer is sized.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, data);
        // Restores GL's default pack alignment so later RGBA reads elsewhere keep their expected
        // row layout.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
        GLES20.glDeleteFramebuffers(1, fb, 0);
        return data;
    }

}
