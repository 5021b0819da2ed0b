/*
 * Installs fake packages into Robolectric's shadow package manager for tests, and returns the
 * application's PackageManager that sees them. add() builds a PackageInfo and one ApplicationInfo
 * that the package and its receiver share, and installs it. It then registers a main activity with
 * a MAIN plus LAUNCHER intent filter, so launcher-intent queries resolve to that package.
 */
package com.elrozo.virtual;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Packages on the host device of a Robolectric test.
 */
public final class HostPackages {

    /**
     * Goes through the same application PackageManager that packageManager() returns, which is why
     * packages added here show up there.
     */
    private static ShadowPackageManager host() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * A package with a launcher activity ".Main" and a receiver ".Receiver" in its own process.
     */
    public static PackageInfo add(String packageName, int appFlags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.flags = appFlags;
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = packageName;
        // For package a.b the receiver is a.b.Receiver and the launcher activity a.b.Main, and
        // both run in process a.b.
        receiver.name = packageName + ".Receiver";
        receiver.processName = packageName;
        // Shares the package's ApplicationInfo, so appFlags set above also apply to the receiver.
        receiver.applicationInfo = info.applicationInfo;
        info.receivers = new ActivityInfo[]{receiver};
        host().installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        host().addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        host().addIntentFilterForActivity(main, launcher);
        return info;
    }

    public static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }
}
