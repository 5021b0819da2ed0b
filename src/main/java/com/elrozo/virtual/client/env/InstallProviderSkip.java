/*
 * Fixed set of package names, loaded once in a static initializer; isSkipped reports exact
 * membership. The set is a public raw HashSet, so other code can add or remove names at runtime.
 */
package com.elrozo.virtual.client.env;

import java.util.HashSet;

public class InstallProviderSkip {

    public static HashSet skipPackages = new HashSet();

    static {
        InstallProviderSkip.skipPackages.add("com.netease.party");
        InstallProviderSkip.skipPackages.add("com.netease.race");
        InstallProviderSkip.skipPackages.add("com.netease.tom233");
        InstallProviderSkip.skipPackages.add("com.netease.pes");
        InstallProviderSkip.skipPackages.add("com.netease.vlfcn.jh");
        InstallProviderSkip.skipPackages.add("com.netease.sky");
        InstallProviderSkip.skipPackages.add("com.netease.dwrg");
    }

    /**
     * Exact, case-sensitive match; a null name returns false, since HashSet accepts null lookups.
     */
    public static boolean isSkipped(String packageName) {
        return skipPackages.contains(packageName);
    }
}
