/*
 * Reports the width of the current process and picks the native library name to match it.
 */
package com.elrozo.virtual.client.env;

import android.os.Process;

public class VirtualRuntime {

    public static boolean is64bit() {
        return Process.is64Bit();
    }

    /**
     * A native library is built once per process width; the 64-bit one carries the suffix "64".
     */
    public static String getLibraryName(String name) {
        // "foo" becomes "foo64" in a 64-bit process and stays "foo" in a 32-bit one.
        return is64bit() ? name + "64" : name;
    }
}
