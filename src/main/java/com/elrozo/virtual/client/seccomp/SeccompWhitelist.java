/*
 * Decides by process name whether a process is left out of the seccomp filter. contains matches
 * the main process of a listed package, and matches matches one of its sub-processes.
 */
package com.elrozo.virtual.client.seccomp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Processes left out of the seccomp sandbox: Google's services, which the virtual space installs
 * for the guest, in their main process and in each of their sub-processes ("package:name").
 */
public class SeccompWhitelist {

    private static final Set<String> PACKAGES = new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending"));

    public static boolean contains(String processName) {
        return PACKAGES.contains(processName);
    }

    /**
     * Throws on a null name.
     */
    public static boolean matches(String processName) {
        int colon = processName.indexOf(':');
        // colon > 0 rejects a name that starts with ':'. "com.google.android.gms:persistent"
        // matches here, but plain "com.google.android.gms" has no colon, gives false, and needs
        // contains.
        return colon > 0 && PACKAGES.contains(processName.substring(0, colon));
    }
}
