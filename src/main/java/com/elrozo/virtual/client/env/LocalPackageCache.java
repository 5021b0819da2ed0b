/*
 * Caches, per package name, whether a host package counts as a system app, and combines that with
 * the config to decide which packages are protected. The cache is either bulk-filled by
 * loadInstalledPackages or filled lazily by isSystemApp. No code clears it, so a cached answer
 * stays fixed even if the package is later installed through VirtualCore.
 */
package com.elrozo.virtual.client.env;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.SettingConfig;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.helper.utils.ComponentUtils;
import com.elrozo.virtual.oem.apps.VAppFix;
import com.elrozo.virtual.os.VEnvironment;

import java.util.HashMap;
import java.util.Map;

public class LocalPackageCache {

    private static final Map<String, Boolean> systemAppCache = new HashMap<>();

    public static void loadInstalledPackages() {
        
        // Packages that share the system uid are recorded as system apps unless VirtualCore
        // already has them installed. This method writes the map without the lock that isSystemApp
        // takes.
        String[] packages = VirtualCore.get().getHostPackageManager().getPackagesForUid(VEnvironment.SYSTEM_UID);
        if (packages!=null) {
            for (String packageName : packages) {
                systemAppCache.put(packageName, !VirtualCore.get().isAppInstalled(packageName));
            }
        }
    }

    public static boolean isProtectedPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        // VAppFix exclusions win over every later rule, including the host and app package checks.
        if (VAppFix.isExcluded(packageName)) {
            return false;
        }
        SettingConfig config = VirtualCore.getConfig();
        // Short-circuit order: the config's own packages first, then its allow list, and only then
        // the cached system lookup, which may query the package manager.
        return packageName.equals(config.getAppPackage()) ||
                packageName.equals(config.getHostPackage()) ||
                config.isAllowedPackage(packageName) ||
                isSystemApp(packageName);
    }

    public static boolean isSystemApp(String packageName)  {
        synchronized (systemAppCache) {
            Boolean systemApp = systemAppCache.get(packageName);
            // Example: an unseen name that VirtualCore has installed is cached as false. Otherwise
            // its host ApplicationInfo decides, and a package the host lacks is also cached as
            // false.
            if (systemApp == null) {
                try {
                    if (VirtualCore.get().isAppInstalled(packageName)) {
                        systemApp = false;
                    } else {
                        ApplicationInfo applicationInfo = VirtualCore.get().getHostPackageManager().getApplicationInfo(packageName, 0);
                        systemApp = ComponentUtils.isSystemApp(applicationInfo);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    systemApp = false;
                }
                systemAppCache.put(packageName, systemApp);
            }
            return systemApp;
        }

    }

}
