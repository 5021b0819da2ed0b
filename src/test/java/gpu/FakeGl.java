/*
 * Shadows for GLES20 and GLES30 that answer a few context queries; a test must register them in
 * its Robolectric configuration and may set vendor to choose the tensor storage path.
 */
package gpu;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Test fixture: Robolectric runs GLES calls as no-ops that return zeros. These shadows answer the
 * queries the runtime makes of a current GLES 3.1 context: the vendor (ARM keeps tensors in
 * buffers, any other vendor in textures), the storage-buffer offset alignment and the spec's
 * minimum compute work-group limits.
 */
public final class FakeGl {
    /**
     * Static and mutable, so a test that changes it must set it back, or later tests in the same
     * JVM see that vendor.
     */
    public static String vendor = "ARM";

    private FakeGl() {
    }

    @Implements(GLES20.class)
    public static class Gles20 extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            // Any other name gives an empty string, not null.
            return name == GLES20.GL_VENDOR ? vendor : "";
        }

        @Implementation
        protected static void glGetIntegerv(int name, int[] params, int offset) {
            // Other names leave params untouched, so whatever value the caller put there stays.
            if (name == GLES31.GL_SHADER_STORAGE_BUFFER_OFFSET_ALIGNMENT) {
                params[offset] = 256;
            } else if (name == GLES31.GL_MAX_COMPUTE_WORK_GROUP_INVOCATIONS) {
                params[offset] = 128;
            }
        }
    }

    @Implements(GLES30.class)
    public static class Gles30 {
        @Implementation
        protected static void glGetIntegeri_v(int name, int index, int[] data, int offset) {
            if (name == GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE) {
                // Indexes 0 and 1 are the x and y limits; index 2 is z, whose spec minimum is 64.
                data[offset] = index == 2 ? 64 : 128;
            }
        }
    }
}
