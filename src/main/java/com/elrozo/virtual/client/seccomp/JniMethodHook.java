/*
 * Answers package and application info lookups: installed guest packages are resolved by the
 * virtual package manager, and any other package by the host package manager. The long-flag and
 * two-argument overloads narrow or default their arguments and then delegate to the int versions.
 * Any exception is printed and becomes a null result.
 */
package com.elrozo.virtual.client.seccomp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.ipc.VPackageManager;

public class JniMethodHook {
    private static JniMethodHook INSTANCE = new JniMethodHook();

    /**
     * Always returns true.
     */
    public static boolean isIsolated() {
        return true;
    }

    private static void prepareApplicationInfo(ApplicationInfo applicationInfo) {
    }

    public static JniMethodHook getInstance() {
        return INSTANCE;
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        try {
            ApplicationInfo applicationInfo = null;
            // isAppInstalled decides which manager answers; a host lookup of an unknown package
            // throws, which is caught and returns null.
            if (VirtualCore.get().isAppInstalled(packageName)) {
                applicationInfo = VPackageManager.get().getApplicationInfo(packageName, flags, 0);
                prepareApplicationInfo(applicationInfo);
            } else {
                applicationInfo = VirtualCore.get().getHostPackageManager().getApplicationInfo(packageName, flags);
            }
            return applicationInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        try {
            PackageInfo packageInfo = null;
            if (VirtualCore.get().isAppInstalled(packageName)) {
                packageInfo = VPackageManager.get().getPackageInfo(packageName, flags, 0);
                // A null PackageInfo from the virtual manager makes this line throw, so the method
                // returns null.
                prepareApplicationInfo(packageInfo.applicationInfo);
            } else {
                packageInfo = VirtualCore.get().getHostPackageManager().getPackageInfo(packageName, flags);
            }
            return packageInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cast keeps only the low 32 bits of flags.
     */
    public ApplicationInfo getApplicationInfo(String packageName, long flags, int userId) {
        return getApplicationInfo(packageName, (int) flags, userId);
    }

    public PackageInfo getPackageInfo(String packageName, long flags, int userId) {
        return getPackageInfo(packageName, (int) flags, userId);
    }

    /**
     * Defaults userId to 0.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        return getApplicationInfo(packageName, flags, 0);
    }

}
