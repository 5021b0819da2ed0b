package com.elrozo.virtual.client.ipc;

import android.content.Context;
import android.content.Intent;

import com.elrozo.virtual.client.VClient;
import com.elrozo.virtual.client.core.VirtualCore;

/**
 * Stand-in for the app-virtualization engine's activity manager (see README "Stand-ins").
 */
public final class VActivityManager {
    private static final VActivityManager INSTANCE = new VActivityManager();

    public static VActivityManager get() {
        return INSTANCE;
    }

    /**
     * Starts a package installed in the virtual space through the host's launch intent for it;
     * false when it is not installed or has nothing to launch.
     */
    public boolean launchApp(int userId, String packageName) {
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return false;
        }
        Context context = VirtualCore.get().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        VClient.get().bindApplication(packageName, userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
