package com.fenriro.sdk.internal.gl;

/**
 * Stand-in for the face-AR SDK's GL helpers (see README "Stand-ins"); the project only locks on
 * this class while it builds GL programs.
 */
public final class GlUtils {
    private GlUtils() {
    }
}
