package com.elrozo.virtual.client.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elrozo.virtual.client.env.HostPackageManager;
import com.elrozo.virtual.client.env.LocalPackageCache;
import com.elrozo.virtual.client.seccomp.NativeEngineSeccomp;
import com.elrozo.virtual.helper.utils.VLog;
import com.elrozo.virtual.remote.VAppInstallerParams;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app-virtualization engine's core (the engine that runs another app inside this
 * one is not part of this project; see README "Stand-ins"). Only the members the project calls.
 * It keeps a record of the packages installed into the virtual space, in the app's preferences;
 * a package can be installed only from the host device, and a launched one runs as the host's
 * installed app (see VActivityManager).
 */
public final class VirtualCore {
    private static final String TAG = "VirtualCore";
    private static final String PREFS = "virtual_space";
    private static final String KEY_INSTALLED = "installed_packages";
    private static final VirtualCore INSTANCE = new VirtualCore();
    private final Set<String> installed = new HashSet<>();
    private Context context;
    private SettingConfig config;
    private HostPackageManager hostPackageManager;

    public static VirtualCore get() {
        return INSTANCE;
    }

    public static SettingConfig getConfig() {
        return INSTANCE.config;
    }

    /**
     * Call once from the Application's onCreate, before anything else of the virtual space.
     */
    public void startup(Context context, SettingConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        synchronized (installed) {
            installed.clear();
            installed.addAll(prefs().getStringSet(KEY_INSTALLED, new HashSet<String>()));
        }
        hostPackageManager = HostPackageManager.initialize();
        NativeEngineSeccomp.loadNativeLibrary();
        OemInjectManager.injectAll(InvocationStubManager.getInstance());
        try {
            LocalPackageCache.loadInstalledPackages();
        } catch (RuntimeException e) {
            // A host package service that does not answer this query (Robolectric's does not)
            // leaves the cache to fill on demand.
            VLog.e(TAG, "loadInstalledPackages: " + e);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getHostPkg() {
        return context.getPackageName();
    }

    public HostPackageManager getHostPackageManager() {
        return hostPackageManager;
    }

    public boolean isAppInstalled(String packageName) {
        synchronized (installed) {
            return installed.contains(packageName);
        }
    }

    /**
     * Installs "package:<name>" when the host device has that package; false otherwise.
     */
    public boolean installPackage(Uri uri, VAppInstallerParams params) {
        if (!"package".equals(uri.getScheme())) {
            return false;
        }
        String packageName = uri.getSchemeSpecificPart();
        try {
            hostPackageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        synchronized (installed) {
            installed.add(packageName);
            prefs().edit().putStringSet(KEY_INSTALLED, new HashSet<>(installed)).apply();
        }
        return true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
