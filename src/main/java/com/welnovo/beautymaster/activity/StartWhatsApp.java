/*
 * Decides how a tap launches the messenger inside the virtual space. If the app is missing, a
 * toast is shown; with VIP access it launches at once. Otherwise ads gate the launch. When an open
 * ad is displayed, the launch is deferred by setting launchPending, and launchPendingWhatsApp
 * performs it once and clears the flag. Both static fields are shared by every caller in the
 * process.
 */
package com.welnovo.beautymaster.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.ipc.VActivityManager;
import com.elrozo.virtual.util.SharedPreferencesUtil;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.ad.BuyListener;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.util.ThreadUtil;
import com.welnovo.beautymaster.util.ToastUtil;

public class StartWhatsApp {

    /**
     * Counts non-VIP taps that reach the ad-ready branch of launchWhatsApp, and is never reset.
     */
    private static int tapCount = 0;
    /**
     * Set when an open ad is shown in place of the launch, and consumed by launchPendingWhatsApp.
     */
    private static boolean launchPending = false;

    // 启动待处理的 WhatsApp
    public static void launchPendingWhatsApp() {
        if (launchPending) {
            // The flag is cleared before launching, so a second call launches nothing.
            launchPending = false;
            VActivityManager.get().launchApp(0, "com.whatsapp");
        }
    }

    public static void launchWhatsApp(MainActivity activity) {
        if (!VirtualCore.get().isAppInstalled("com.whatsapp")) {
            ToastUtil.showToast(R.string.whats_app_not_install);
            return;
        }
        if (AdPayManager.getInstance().hasVipAccess()) {
            VActivityManager.get().launchApp(0, "com.whatsapp");
            return;
        }
        // With no video ad ready, the user gets the package dialog instead of the app, and the
        // method returns without launching.
        if (!AdPayManager.getInstance().isVideoAdReady()) {
            // Refreshes videoEnabled from the stored preference before the dialog is shown,
            // defaulting to false when the key is absent.
            AdPayManager.getInstance().getConfig().videoEnabled = SharedPreferencesUtil.getInstance().getBoolean("eageaigey8437nvew9", false);
            AdPayManager.getInstance().showPackageDialog(activity, new BuyListener() {
                @Override
                public void onBuyStarted() {
                    try {
                        // When a purchase starts, the native ad is destroyed, the template and
                        // remove-ad views are hidden, and the native-ad listener is cleared, as in
                        // NativeAdUtil.
                        TemplateView template = activity.findViewById(R.id.my_template);
                        AppCompatTextView removeAd = activity.findViewById(R.id.tv_remove_ad);
                        template.destroyNativeAd();
                        template.setVisibility(View.GONE);
                        removeAd.setVisibility(View.GONE);
                        AdPayManager.getInstance().setNativeAdListener(null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBuyFinished(boolean b) {

                }

                @Override
                public void onBuyCancelled() {
                    // Here both cancellation and failure use the forced interstitial, unlike
                    // NativeAdUtil, whose failure path first checks whether one is due.
                    ActivityAdUtil.showForcedInsertPage(activity);
                    ThreadUtil.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdPayManager.getInstance().showInsertVideo(activity, null);
                        }
                    }, 1000);
                }

                @Override
                public void onBuyFailed() {
                    ActivityAdUtil.showForcedInsertPage(activity);
                }
            }, true);
            return;
        }

        // Pre-increment makes taps 1 and 2 launch directly and tap 3 try the open ad; taps 4 and 5
        // launch directly and tap 6 tries again.
        if (++tapCount % 3 == 0) {
            // When the open ad is not shown, the app launches immediately so the tap is not lost.
            if (ActivityAdUtil.showOpenAd(activity)) {
                launchPending = true;// 广告正在显示，标记待启动
            } else {
                VActivityManager.get().launchApp(0, "com.whatsapp");
            }
        } else {
            VActivityManager.get().launchApp(0, "com.whatsapp");
        }
    }

    /**
     * Unlike launchWhatsApp, there is no video-ready check or tap counting, so every non-VIP call
     * tries the open ad. Only the VIP launch is wrapped in a try.
     */
    public static void launchWhatsAppIfReady(MainActivity activity) {
        if (!VirtualCore.get().isAppInstalled("com.whatsapp")) {
            ToastUtil.showToast(R.string.whats_app_not_install);
            return;
        }
        if (AdPayManager.getInstance().hasVipAccess()) {
            try {
                VActivityManager.get().launchApp(0, "com.whatsapp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (!ActivityAdUtil.showOpenAd(activity)) {
            VActivityManager.get().launchApp(0, "com.whatsapp");
        } else {
            // 广告显示，标记待启动
            launchPending = true;
        }
    }

}
