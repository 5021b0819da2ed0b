/*
 * Keeps one app-open ad loaded and shows it on request. loadAd runs one load at a time, guarded by
 * the loading flag, and its callback stores the ad and its load time. preloadAd starts a load plus
 * a refresh task on the main handler that discards and reloads an ad older than thirty minutes.
 * tryShowAd shows a held ad when no load is running and otherwise requests one. After the ad is
 * dismissed or fails to show, the reference is cleared and a new load begins.
 */
package com.pay.ad.manager.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.fbase.FireBaseStatistics;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.pay.ad.manager.util.HandlerUtil;
import com.pay.ad.manager.util.TimeUtil;

import java.util.Date;

public class AdManagerOpenScreen {

    private static final String TAG = "AdManagerOpenScreen";

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the age at which refreshTask drops a held ad.
     */
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private static AdManagerOpenScreen instance;

    private AppOpenAd appOpenAd;
    /**
     * Stays 0 until the first successful load, so refreshTask's expiry check passes before then.
     */
    private long loadTime=0;
    boolean loading;

    /**
     * Runs 30 s after preloadAd, then every 8 minutes. Example: an ad loaded just after preloadAd
     * is kept at the run 24.5 minutes in, and is cleared and reloaded at the run 32.5 minutes in.
     */
    private Runnable refreshTask= new Runnable() {
        @Override
        public void run() {
            try {
                if (loadTime + EXPIRE_MILLIS < System.currentTimeMillis()) {
                    appOpenAd=null;
                    loadAd(AdPayManager.getInstance().getApplication());
                }
            }catch (Throwable ex){}

            // Removing pending posts of this runnable before reposting keeps one chain alive even
            // after repeated preloadAd calls; the repost happens even if the reload threw.
            HandlerUtil.mainHandler.removeCallbacks(this);
            HandlerUtil.mainHandler.postDelayed(refreshTask,8*60*1000);
        }
    };

    public static AdManagerOpenScreen getInstance() {
        if (instance==null) {
            synchronized (AdManagerOpenScreen.class) {
                if (instance==null) {
                    instance=new AdManagerOpenScreen();
                }
            }
        }
        return instance;
    }

    /**
     * Stricter than isAdLoaded: the ad must also be younger than four hours.
     */
    private boolean isAdAvailable() {
        return appOpenAd != null
                &&isLoadedWithinHours(4);
    }

    private boolean isLoadedWithinHours(long numHours) {
        return (new Date().getTime() - loadTime) < (numHours * TimeUtil.MILLIS_PER_HOUR);
    }

    private void showAd(final Activity activity) {
        if (appOpenAd==null) {
            Log.d(TAG,"The rewarded ad wasn't ready yet.");
            return;
        }

        if (!isAdAvailable()) {
            loadAd(activity);
            return;
        }

        // Both the dismiss and failure paths clear appOpenAd before calling loadAd, so loadAd's
        // null guard passes, a replacement load starts, and the used ad is not offered again.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG,"onAdDismissedFullScreenContent...");
                // Called when fullscreen content is dismissed.
                appOpenAd = null;

                 AdManagerOpenScreen.this.loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG,"onAdFailedToShowFullScreenContent:"+adError);
                // Called when fullscreen content failed to show.
                appOpenAd = null;

                AdManagerOpenScreen.this.loadAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Show time is recorded here, once the ad is on screen, rather than when show is
                // requested.
                Log.d(TAG,"onAdShowedFullScreenContent...");
                // Called when fullscreen content is shown.
                AdShowTimeManager.getInstance().recordOpenScreenTime();
            }
        });

        appOpenAd.show(activity);
        Log.e(TAG,"show open screen....");
    }

    /**
     * A call while an ad is held or a load is running does nothing; the ad arrives later in the
     * callback, and both callbacks clear loading.
     */
    public synchronized void loadAd(Context context) {
        if (appOpenAd==null && !loading) {
            loading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, AdPayManager.getInstance().getConfig().openScreenAdId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(@NonNull AdValue adValue) {
                                    reportPaidEvent(adValue);
                                }
                            });

                            Log.d(TAG,"onAdLoaded...");
                            loading = false;
                            loadTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG,"onAdFailedToLoad:"+loadAdError.getMessage());
                            appOpenAd=null;
                            loading = false;
                        }
                    });
        }
    }

    public boolean isAdLoaded() {
        return appOpenAd!=null&&!loading;
    }

    /**
     * If appOpenAd has been cleared when the event arrives, the NullPointerException is caught and
     * printed.
     */
    public void reportPaidEvent(AdValue adValue) {
        try {
            FireBaseStatistics.getInstance().recordAdPurchase(adValue, this.appOpenAd.getAdUnitId(), "", "OpenScreen");
        }catch (Throwable ex){ex.printStackTrace();}
    }

    public void preloadAd() {
        HandlerUtil.mainHandler.postDelayed(refreshTask,30*1000);

        loadAd(AdPayManager.getInstance().getApplication());
    }

    /**
     * Returns true whenever isAdLoaded held, even if showAd then judged the ad too old and only
     * requested a load; returns false after requesting a load or on an exception.
     */
    public boolean tryShowAd(Activity activity) {
        try {
            if (getInstance().isAdLoaded()) {
                getInstance().showAd(activity);
                return true;
            }

            Log.d(TAG,"The open screen has not ready...");
            getInstance().loadAd(activity);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public interface ShowListener {
        void onShowSuccess();
        void onShowFailed();
    }
}
