/*
 * Thin static wrappers over AdPayManager's full-screen ad calls.
 */
package com.welnovo.beautymaster.activity;

import android.app.Activity;

import com.pay.ad.manager.AdPayManager;

/**
 * Full-screen ads shown from the app's screens.
 */
public class ActivityAdUtil {

    /**
     * Shows the interstitial without the AdUtil.isInterstitialDue() check and records its show
     * time.
     */
    public static void showForcedInsertPage(Activity activity) {
        AdPayManager.getInstance().showInsertPage(activity, true);
    }

    /**
     * True while an app-open ad is being shown; false when none was ready.
     */
    public static boolean showOpenAd(Activity activity) {
        // The result tells the caller whether an ad now covers the screen.
        return AdPayManager.getInstance().showOpenScreen(activity);
    }
}
