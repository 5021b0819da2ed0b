/*
 * Bridges the statically declared receivers of a guest package into the host process. attach asks
 * the package manager for the receivers of one process and user, then registers a proxy for each
 * receiver's component action and for each of its intent filters, all delivered on a dedicated
 * dispatch thread. When a proxy fires, it makes the broadcast async, checks package and user, and
 * stores the pending result under its binder token in a shared map. It then asks the client to run
 * the real receiver. finishReceiver or the timeout thread finishes the record, whichever removes
 * it from the map first; the other finds nothing and does nothing.
 */
package com.elrozo.virtual.client.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elrozo.virtual.client.VClient;
import com.elrozo.virtual.client.env.SpecialComponentList;
import com.elrozo.virtual.client.ipc.VPackageManager;
import com.elrozo.virtual.helper.utils.ComponentUtils;
import com.elrozo.virtual.helper.utils.VLog;
import com.elrozo.virtual.remote.BroadcastIntentData;
import com.elrozo.virtual.remote.ReceiverInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaticReceiverSystem {
    /**
     * Delay before the timeout handler finishes a broadcast itself, so a guest receiver that never
     * reports completion does not hold the pending result open.
     */
    private static final int TIMEOUT_MS = 8500;
    private static final String TAG = "StaticReceiverSystem";
    private static final StaticReceiverSystem INSTANCE = new StaticReceiverSystem();
    /**
     * Keyed by each pending result's binder token and touched from the dispatch thread, the
     * timeout thread and finishReceiver callers, so every access locks the map itself.
     */
    private final Map<IBinder, BroadcastRecord> pendingRecords = new HashMap<>();
    private Context context;
    private ApplicationInfo appInfo;
    private int userId;
    private StaticScheduler scheduler;
    private TimeoutHandler timeoutHandler;

    public static StaticReceiverSystem getInstance() {
        return INSTANCE;
    }

    /**
     * appInfo doubles as the attached flag, so a second attach throws and the threads and
     * registrations are only ever created once.
     */
    public void attach(String processName, Context context, ApplicationInfo info, int callingUserId) {
        if (appInfo != null)
            throw new IllegalStateException("attached");
        this.context = context;
        this.appInfo = info;
        this.userId = callingUserId;
        // Timeouts run on their own looper, separate from the looper that delivers proxy
        // broadcasts.
        HandlerThread dispatchThread = new HandlerThread("BroadcastThread");
        HandlerThread timeoutThread = new HandlerThread("BroadcastAnrThread");
        dispatchThread.start();
        timeoutThread.start();
        scheduler = new StaticScheduler(dispatchThread.getLooper());
        timeoutHandler = new TimeoutHandler(timeoutThread.getLooper());
        List<ReceiverInfo> receivers = VPackageManager.get().getReceiverInfos(info.packageName, processName, callingUserId);
        for (ReceiverInfo r : receivers) {
            String action = ComponentUtils.getComponentAction(r.activityInfo);
            IntentFilter componentFilter = new IntentFilter(action);
            // Every registered filter also requires this category, so only broadcasts carrying it
            // reach the proxies.
            componentFilter.addCategory("__VA__|_static_receiver_");
            // From Android 13, a runtime receiver must state whether it is exported;
            // RECEIVER_EXPORTED lets broadcasts from other processes reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(new StaticReceiver(r.activityInfo),
                        componentFilter, null, scheduler, Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(new StaticReceiver(r.activityInfo), componentFilter, null, scheduler);
            }

            // Each declared filter gets its own proxy instance bound to the same ActivityInfo, and
            // the filter object is modified in place before registration.
            for (IntentFilter iFilter : r.filters) {
                SpecialComponentList.protectIntentFilter(iFilter);
                iFilter.addCategory("__VA__|_static_receiver_");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.context.registerReceiver(new StaticReceiver(r.activityInfo),
                            iFilter, null, scheduler, Context.RECEIVER_EXPORTED);
                } else {
                    this.context.registerReceiver(new StaticReceiver(r.activityInfo), iFilter, null, scheduler);
                }

            }
        }
    }

    /**
     * Returns true only when the broadcast was handed off with its record and timeout pending;
     * false tells the caller to finish the result itself. A null targetPackage matches any package
     * and a userId of -1 matches any user; for example, data for user 0 is rejected while attached
     * as user 10.
     */
    private boolean dispatchReceiver(BroadcastIntentData broadcastIntentData, ActivityInfo info, BroadcastReceiver.PendingResult result) {
        String targetPackage = broadcastIntentData.targetPackage;
        if (targetPackage != null) {
            if (!targetPackage.equals(info.packageName)) {
                return false;
            }
        }

        int targetUserId = broadcastIntentData.userId;
        if (targetUserId != -1) {
            if (targetUserId != userId) {
                return false;
            }
        }

        IBinder token = null;
        try {
            ComponentName componentName = ComponentUtils.toComponentName(info);
            BroadcastRecord record = new BroadcastRecord(info, result);
            // The token is read through a reflection mirror of the PendingResult's mToken field;
            // it keys the map and is what finishReceiver later receives.
            token = mirror.android.content.BroadcastReceiver.PendingResult.mToken.get(result);
            synchronized (pendingRecords) {
                pendingRecords.put(token, record);
            }
            // A new Message has what 0, which is why removeMessages(0, token) elsewhere cancels
            // exactly this timeout.
            Message message = new Message();
            message.obj = token;
            timeoutHandler.sendMessageDelayed(message, TIMEOUT_MS);
            // The record and timeout exist before scheduling, so a completion that arrives quickly
            // still finds its record.
            VClient.get().scheduleReceiver(info.processName, componentName, broadcastIntentData.intent, result);
            return true;
        } catch (Exception e) {
            VLog.logException(TAG, e);
            // The caller finishes the result, so neither the record nor its timeout may stay.
            if (token != null) {
                synchronized (pendingRecords) {
                    pendingRecords.remove(token);
                }
                timeoutHandler.removeMessages(0, token);
            }
        }
        return false;
    }

    /**
     * Called with the token when the guest receiver completes; removing under the lock claims the
     * record before the timeout can. False means the token is unknown, already finished or already
     * timed out.
     */
    public boolean finishReceiver(IBinder token) {
        BroadcastRecord record;
        synchronized (pendingRecords) {
            record = pendingRecords.remove(token);
        }
        if (record == null) {
            return false;
        }
        timeoutHandler.removeMessages(0, token);
        try {
            // Exceptions from finish are printed and ignored; the method still returns true
            // because the record is gone.
            record.result.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private static final class BroadcastRecord {
        ActivityInfo info;
        BroadcastReceiver.PendingResult result;

        BroadcastRecord(ActivityInfo info, BroadcastReceiver.PendingResult result) {
            this.info = info;
            this.result = result;
        }
    }

    /**
     * Runs on the timeout thread; a message that arrives after the token was already removed finds
     * no record and is ignored.
     */
    private final class TimeoutHandler extends Handler {
        TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            IBinder token = (IBinder) message.obj;
            BroadcastRecord record;
            synchronized (pendingRecords) {
                record = pendingRecords.remove(token);
            }
            if (record != null) {
                VLog.w(TAG, "Broadcast timeout, cancel to dispatch it.");
                try {
                    record.result.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A plain Handler passed at registration, so every proxy's onReceive runs on the
     * BroadcastThread looper.
     */
    private static final class StaticScheduler extends Handler {
        StaticScheduler(Looper looper) {
            super(looper);
        }
    }

    // 代理静态广播接收器
    private class StaticReceiver extends BroadcastReceiver {
        private ActivityInfo info;

        public StaticReceiver(ActivityInfo info) {
            this.info = info;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts limited to registered receivers are skipped, because these proxies stand
            // in for manifest receivers.
            if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) != 0) {
                return;
            }
            // Nothing is dispatched until the client has a current application, whose class loader
            // is needed below.
            if (VClient.get() == null) {
                return;
            }
            if (VClient.get().getCurrentApplication() == null) {
                return;
            }
            // 除 Gms 进程外, 忽略粘性广播
            if (isInitialStickyBroadcast()) {
                if (!TextUtils.equals("com.google.android.gms", VClient.get().getCurrentPackage())) {
                    return;
                }
            }
            try {
                // Lets Parcelable extras of guest classes be unparcelled when BroadcastIntentData
                // reads the intent.
                intent.setExtrasClassLoader(VClient.get().getCurrentApplication().getClassLoader());
                BroadcastIntentData broadcastIntentData = new BroadcastIntentData(intent);

                if (broadcastIntentData.intent == null) {
                    // 保存原始 Intent
                    broadcastIntentData.intent = intent;
                    // 获取原始包名
                    broadcastIntentData.targetPackage = intent.getPackage();
                    // 清空包名,让应用接收
                    intent.setPackage(null);
                }
                // goAsync keeps the broadcast open after onReceive returns; if dispatch refuses,
                // the broadcast is finished here so it is not left pending. A null result means
                // nothing is dispatched.
                PendingResult pendingResult = goAsync();
                if (pendingResult != null && !dispatchReceiver(broadcastIntentData, info, pendingResult)) {
                    try {
                        pendingResult.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                VLog.e(TAG, "onReceive ex:" + e);
            }
        }
    }
}
