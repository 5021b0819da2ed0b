package com.elrozo.virtual.client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.receiver.StaticReceiverSystem;
import com.elrozo.virtual.client.seccomp.JniMethodHook;
import com.elrozo.virtual.helper.utils.ComponentUtils;

/**
 * Stand-in for the app-virtualization engine's guest side (see README "Stand-ins"). An engine runs
 * the guest's code in this process; here the guest runs as the host's installed app, and this
 * process stands for it: the first guest launched is bound to it for the life of the process,
 * and its manifest receivers are served through StaticReceiverSystem.
 */
public final class VClient {
    private static final String STATIC_RECEIVER_CATEGORY = "__VA__|_static_receiver_";
    private static final VClient INSTANCE = new VClient();
    private String currentPackage;
    private Application currentApplication;

    public static VClient get() {
        return INSTANCE;
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public Application getCurrentApplication() {
        return currentApplication;
    }

    /**
     * Binds the first launched guest; later launches find this process already bound.
     */
    public void bindApplication(String packageName, int userId) {
        if (currentPackage != null) {
            return;
        }
        ApplicationInfo info = JniMethodHook.getInstance().getApplicationInfo(packageName, 0, userId);
        Context context = VirtualCore.get().getContext();
        if (info == null || !(context instanceof Application)) {
            return;
        }
        currentPackage = packageName;
        currentApplication = (Application) context;
        StaticReceiverSystem.getInstance().attach(info.processName, context, info, userId);
    }

    /**
     * Hands the broadcast to the guest's receiver in the guest's app, without the virtual space's
     * own addressing (the component action and category). When that receiver is done (the ordered
     * broadcast's end), the guest reports back and the broadcast is finished.
     */
    public void scheduleReceiver(String processName, ComponentName component, Intent intent,
                                 BroadcastReceiver.PendingResult result) {
        final IBinder token = mirror.android.content.BroadcastReceiver.PendingResult.mToken.get(result);
        Intent guestIntent = new Intent(intent);
        guestIntent.removeCategory(STATIC_RECEIVER_CATEGORY);
        if (ComponentUtils.getComponentAction(component).equals(guestIntent.getAction())) {
            guestIntent.setAction(null);
        }
        guestIntent.setComponent(component);
        VirtualCore.get().getContext().sendOrderedBroadcast(guestIntent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StaticReceiverSystem.getInstance().finishReceiver(token);
            }
        }, null, result.getResultCode(), result.getResultData(), result.getResultExtras(false));
    }
}
