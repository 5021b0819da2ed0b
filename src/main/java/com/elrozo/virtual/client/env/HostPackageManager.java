/*
 * Wraps the system IPackageManager, fetched from ActivityThread, behind an abstract API, and every
 * query passes VUserHandle.realUserId(). initialize must run before getInstance, which returns
 * null until then; each initialize call replaces the singleton. When BuildCompat.isTiramisu() is
 * true, the long-flag overloads are called; otherwise flags are narrowed to int. A RemoteException
 * becomes an unchecked RuntimeException, and missing application or package info becomes
 * NameNotFoundException.
 */
package com.elrozo.virtual.client.env;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.elrozo.virtual.helper.compat.BuildCompat;
import com.elrozo.virtual.os.VUserHandle;

import mirror.android.app.ActivityThread;

public abstract class HostPackageManager {

    private static HostPackageManager instance;

    public static HostPackageManager getInstance() {
        return instance;
    }

    public static HostPackageManager initialize() {
        instance = new HostPackageManagerImpl();
        return instance;
    }

    public abstract int checkPermission(String permName, String pkgName);

    public abstract ApplicationInfo getApplicationInfo(String packageName, long flags) throws PackageManager.NameNotFoundException;

    public abstract PackageInfo getPackageInfo(String packageName, long flags) throws PackageManager.NameNotFoundException;

    public abstract String[] getPackagesForUid(int uid);

    public abstract ResolveInfo resolveIntent(Intent intent, long flags);

    public abstract ProviderInfo resolveContentProvider(String name, long flags);

    private static class HostPackageManagerImpl extends HostPackageManager {
        /**
         * Captured once when the impl is constructed and reused by every call.
         */
        private IPackageManager packageManager = ActivityThread.getPackageManager.call();

        @Override
        public int checkPermission(String permName, String pkgName) {
            try {
                return packageManager.checkPermission(permName, pkgName, VUserHandle.realUserId());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ApplicationInfo getApplicationInfo(String packageName, long flags) throws PackageManager.NameNotFoundException {
            ApplicationInfo applicationInfo;
            try {

                if (BuildCompat.isTiramisu()) {
                    applicationInfo = packageManager.getApplicationInfo(packageName, flags, VUserHandle.realUserId());
                } else {
                    // The int overload takes only the low 32 bits, e.g. 0x100000080L becomes 0x80,
                    // so high flag bits are dropped on these releases.
                    applicationInfo = packageManager.getApplicationInfo(packageName, (int) flags, VUserHandle.realUserId());
                }
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            // The service reports an unknown package as null; turning that into
            // NameNotFoundException gives callers the same contract as PackageManager.
            if (applicationInfo == null) {
                throw new PackageManager.NameNotFoundException(packageName);
            }
            return applicationInfo;
        }

        @Override
        public PackageInfo getPackageInfo(String packageName, long flags) throws PackageManager.NameNotFoundException {
            PackageInfo packageInfo;
            try {
                if (BuildCompat.isTiramisu()) {
                    packageInfo = packageManager.getPackageInfo(packageName, flags, VUserHandle.realUserId());
                } else {
                    packageInfo = packageManager.getPackageInfo(packageName, (int) flags, VUserHandle.realUserId());
                }
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            if (packageInfo == null) {
                throw new PackageManager.NameNotFoundException(packageName);
            }
            return packageInfo;
        }

        @Override
        public String[] getPackagesForUid(int uid) {
            try {
                // PackageManager returns null for a uid with no packages, and this method passes
                // that null through unchanged.
                return packageManager.getPackagesForUid(uid);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ResolveInfo resolveIntent(Intent intent, long flags) {
            try {
                if (BuildCompat.isTiramisu()) {
                    // The second argument, the resolved MIME type, is passed as null.
                    return packageManager.resolveIntent(intent, null, flags, VUserHandle.realUserId());
                } else {
                    return packageManager.resolveIntent(intent, null, (int) flags, VUserHandle.realUserId());
                }
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ProviderInfo resolveContentProvider(String name, long flags) {
            try {
                if (BuildCompat.isTiramisu()) {
                    return packageManager.resolveContentProvider(name, flags, VUserHandle.realUserId());
                }
                // Unlike the info getters, this method returns a null provider as is rather than
                // turning it into an exception.
                return packageManager.resolveContentProvider(name, (int) flags, VUserHandle.realUserId());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
