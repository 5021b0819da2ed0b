/*
 * Tells the virtual space which packages a guest's requests must not be passed through to the host
 * for.
 */
package com.elrozo.virtual.oem.apps;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VAppFix {

    /**
     * Google's services are installed into the virtual space (SplashActivity), so a guest is
     * answered from those copies and never passed through to the host's.
     */
    private static final Set<String> EXCLUDED = new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending"));

    /**
     * Matching is exact: a sub-process name such as "com.google.android.gms:ui" is not found.
     */
    public static boolean isExcluded(String packageName) {
        return EXCLUDED.contains(packageName);
    }
}
