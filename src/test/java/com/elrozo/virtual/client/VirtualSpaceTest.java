/*
 * Checks VirtualCore install and launch against packages that HostPackages registers on the host.
 * Installing succeeds only for a package the host has. The installed set survives a second
 * startup. VActivityManager launches only installed packages, by starting the host's launch
 * activity in a new task. Each test runs startup first.
 */
package com.elrozo.virtual.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.elrozo.virtual.HostPackages;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.ipc.VActivityManager;
import com.elrozo.virtual.remote.VAppInstallerParams;
import com.welnovo.beautymaster.AppSettingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VirtualSpaceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        VirtualCore.get().startup(app, new AppSettingConfig());
    }

    private static boolean install(String packageName) {
        // Builds a package: URI from the name; the boolean returned is whether the install
        // succeeded.
        return VirtualCore.get().installPackage(Uri.parse("package:" + packageName), new VAppInstallerParams(2));
    }

    @Test
    public void installsWhatTheHostHasAndKeepsTheRecordAcrossStarts() {
        HostPackages.add("com.example.space.present", 0);

        assertFalse(install("com.example.space.absent"));
        assertTrue(install("com.example.space.present"));

        // Running startup again shows that the install record outlives a restart of the core.
        VirtualCore.get().startup(app, new AppSettingConfig());
        assertTrue(VirtualCore.get().isAppInstalled("com.example.space.present"));
        assertFalse(VirtualCore.get().isAppInstalled("com.example.space.absent"));
    }

    @Test
    public void launchesOnlyAnInstalledPackageThroughTheHostLaunchIntent() {
        HostPackages.add("com.example.space.launched", 0);
        HostPackages.add("com.example.space.hostonly", 0);
        install("com.example.space.launched");

        assertFalse(VActivityManager.get().launchApp(0, "com.example.space.hostonly"));
        // A refused launch must start no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(VActivityManager.get().launchApp(0, "com.example.space.launched"));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started class is the package name plus ".Main", the launch activity the host reports
        // for it.
        assertEquals("com.example.space.launched.Main", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
