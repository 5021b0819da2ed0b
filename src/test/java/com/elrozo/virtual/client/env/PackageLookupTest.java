/*
 * Registers five host packages, three of them flagged as system apps, and installs two into the
 * virtual space, then checks three lookups. HostPackageManager answers only from the host and
 * throws NameNotFoundException for an unknown name. JniMethodHook answers for installed and
 * host-only packages and returns null for unknown ones. LocalPackageCache.isProtectedPackage is
 * true only for the host app, the messenger package and a host system app that is not installed.
 */
package com.elrozo.virtual.client.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elrozo.virtual.HostPackages;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.seccomp.JniMethodHook;
import com.elrozo.virtual.remote.VAppInstallerParams;
import com.welnovo.beautymaster.AppSettingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageLookupTest {
    /**
     * Installed in setUp without the system flag.
     */
    private static final String INSTALLED = "com.example.lookup.installed";
    /**
     * A host system app that is also installed, which is what leaves it unprotected.
     */
    private static final String INSTALLED_SYSTEM = "com.example.lookup.installedsystem";
    /**
     * Present on the host but never installed.
     */
    private static final String HOST_ONLY = "com.example.lookup.hostonly";
    /**
     * A host system app that is never installed, the only host-added package expected to be
     * protected.
     */
    private static final String HOST_SYSTEM = "com.example.lookup.hostsystem";
    /**
     * Never added anywhere, so every lookup treats it as absent.
     */
    private static final String UNKNOWN = "com.example.lookup.unknown";

    @Before
    public void start() {
        HostPackages.add(INSTALLED, 0);
        HostPackages.add(INSTALLED_SYSTEM, ApplicationInfo.FLAG_SYSTEM);
        HostPackages.add(HOST_ONLY, 0);
        HostPackages.add(HOST_SYSTEM, ApplicationInfo.FLAG_SYSTEM);
        // Flagged as a system app on the host, yet the protection test expects it to stay
        // unprotected.
        HostPackages.add("com.google.android.gms", ApplicationInfo.FLAG_SYSTEM);
        VirtualCore.get().startup(RuntimeEnvironment.getApplication(), new AppSettingConfig());
        for (String packageName : new String[]{INSTALLED, INSTALLED_SYSTEM}) {
            // Installs with parameter 0 here; the result is not checked.
            VirtualCore.get().installPackage(Uri.parse("package:" + packageName), new VAppInstallerParams(0));
        }
    }

    @Test
    public void hostPackageManagerAnswersFromTheHostAndThrowsForAnUnknownPackage() throws Exception {
        HostPackageManager host = VirtualCore.get().getHostPackageManager();
        assertEquals(HOST_ONLY, host.getApplicationInfo(HOST_ONLY, 0).packageName);
        assertThrows(PackageManager.NameNotFoundException.class, () -> host.getApplicationInfo(UNKNOWN, 0));
    }

    @Test
    public void jniMethodHookAnswersInstalledAndHostPackagesAndNullForAnUnknownOne() {
        JniMethodHook hook = JniMethodHook.getInstance();
        assertEquals(INSTALLED, hook.getApplicationInfo(INSTALLED, 0).packageName);
        assertEquals(INSTALLED, hook.getPackageInfo(INSTALLED, 0, 0).packageName);
        assertEquals(HOST_ONLY, hook.getApplicationInfo(HOST_ONLY, 0).packageName);
        assertNull(hook.getApplicationInfo(UNKNOWN, 0));
        assertNull(hook.getPackageInfo(UNKNOWN, 0, 0));
    }

    @Test
    public void protectsTheHostTheMessengerAndHostSystemAppsOnly() {
        assertTrue(LocalPackageCache.isProtectedPackage("com.welnovo.beautymaster"));
        assertTrue(LocalPackageCache.isProtectedPackage("com.whatsapp"));
        assertTrue(LocalPackageCache.isProtectedPackage(HOST_SYSTEM));
        assertFalse(LocalPackageCache.isProtectedPackage(INSTALLED_SYSTEM));
        assertFalse(LocalPackageCache.isProtectedPackage("com.google.android.gms"));
        assertFalse(LocalPackageCache.isProtectedPackage(HOST_ONLY));
        assertFalse(LocalPackageCache.isProtectedPackage(UNKNOWN));
        // A null name gives false rather than an exception.
        assertFalse(LocalPackageCache.isProtectedPackage(null));
    }
}
