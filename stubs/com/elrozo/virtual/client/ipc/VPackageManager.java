package com.elrozo.virtual.client.ipc;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.env.LocalPackageCache;
import com.elrozo.virtual.remote.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app-virtualization engine's package manager (see README "Stand-ins"). A guest
 * sees the packages installed in the virtual space, which are the host's copies, and the host's
 * protected packages (LocalPackageCache); no other.
 */
public final class VPackageManager {
    private static final VPackageManager INSTANCE = new VPackageManager();

    public static VPackageManager get() {
        return INSTANCE;
    }

    private static boolean isVisible(String packageName) {
        return VirtualCore.get().isAppInstalled(packageName) || LocalPackageCache.isProtectedPackage(packageName);
    }

    private static PackageManager host() {
        return VirtualCore.get().getContext().getPackageManager();
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        if (!isVisible(packageName)) {
            return null;
        }
        try {
            return host().getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        if (!isVisible(packageName)) {
            return null;
        }
        try {
            return host().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The manifest receivers that run in the given process. The host does not tell a receiver's
     * manifest filters, so each comes without them and is reached by its component action.
     */
    public List<ReceiverInfo> getReceiverInfos(String packageName, String processName, int userId) {
        List<ReceiverInfo> receivers = new ArrayList<>();
        PackageInfo info = getPackageInfo(packageName, PackageManager.GET_RECEIVERS, userId);
        if (info == null || info.receivers == null) {
            return receivers;
        }
        for (ActivityInfo receiver : info.receivers) {
            if (TextUtils.equals(processName, receiver.processName)) {
                receivers.add(new ReceiverInfo(receiver, new ArrayList<IntentFilter>()));
            }
        }
        return receivers;
    }
}
