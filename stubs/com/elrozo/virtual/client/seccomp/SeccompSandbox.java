package com.elrozo.virtual.client.seccomp;

/**
 * Stand-in for the app-virtualization engine's native sandbox (see README "Stand-ins"). The
 * methods are bound by the native library NativeEngineSeccomp loads; this project ships none, so a
 * call throws UnsatisfiedLinkError.
 */
public class SeccompSandbox {

    public static native String nativeTranslateToGuestPath(String path);

    public static native String nativeTranslateToHostPath(String path);

    public static native void nativeMount(String src, String target, int mode);
}
