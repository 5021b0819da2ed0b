/*
 * Manages one rewarded video ad and a timed free-use period granted for watching it. loadAd runs
 * one load at a time, and a refresh task started by preloadAd drops and reloads an ad older than
 * thirty minutes. showAd installs callbacks that clear and reload the ad after it closes or fails
 * to show. Its reward listener switches free use on and schedules freeTimeEndTask after the
 * config's showInterval. When that task runs, it switches free use off and notifies the
 * FreeUseListener set through setFreeUseListener.
 */
package com.pay.ad.manager.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.R;
import com.pay.ad.manager.fbase.FireBaseStatistics;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.pay.ad.manager.util.HandlerUtil;
import com.pay.ad.manager.util.ToastUtil;

public class AdManagerVideo {

    private static final String TAG = "AdManagerVideo";

    private static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private static AdManagerVideo instance;

    private RewardedAd rewardedAd;
    private long loadTime=0;
    /**
     * Set while a load is in flight; it blocks new loads in loadAd and makes isAdReady false.
     */
    boolean loading;
    /**
     * Switched by the reward listener and by freeTimeEndTask; isFreeUseActive reads it only when
     * freeWithAdsEnabled is off.
     */
    private boolean freeTimeActive=false;

    /**
     * Single listener told when the free period ends; setFreeUseListener replaces it, and with
     * null nobody is notified.
     */
    private FreeUseListener freeUseListener=null;

    public static AdManagerVideo getInstance() {
        if (instance==null) {
            synchronized (AdManagerVideo.class) {
                if (instance==null) {
                    instance=new AdManagerVideo();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the open-screen manager, there is no age check: any held ad counts as ready once its
     * load has finished.
     */
    public boolean isAdReady() {
        return rewardedAd != null && !loading;
    }

    /**
     * When the config's freeWithAdsEnabled is set, free use is always on and freeTimeActive is ignored.
     */
    public boolean isFreeUseActive() {
        if (AdPayManager.getInstance().getConfig().freeWithAdsEnabled) return true;

        return freeTimeActive;
    }

    /**
     * Loads with the config's videoAdId only when no ad is held and none is loading; the result
     * arrives in the callback, so callers check isAdReady rather than expect an ad on return.
     */
    public synchronized void loadAd(Context context) {
        if (rewardedAd==null && !loading) {
            loading = true;
            AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
            RewardedAd.load(
                    context, AdPayManager.getInstance().getConfig().videoAdId, request, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(@NonNull AdValue adValue) {
                                    reportPaidEvent(adValue);
                                }
                            });

                            Log.d(TAG,"onAdLoaded...");
                            // loading is cleared only after the ad and its paid listener are in
                            // place; loadTime feeds refreshTask's thirty-minute check.
                            loading = false;
                            loadTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG,"onAdFailedToLoad:"+loadAdError.getMessage());
                            rewardedAd=null;
                            loading = false;
                        }
                    });
        }
    }

    /**
     * Tags the revenue event with the held ad's unit id and the Video label; a
     * NullPointerException from an already cleared rewardedAd is caught and printed.
     */
    public void reportPaidEvent(AdValue adValue) {
        try {
            FireBaseStatistics.getInstance().recordAdPurchase(adValue, this.rewardedAd.getAdUnitId(), "","Video");
        }catch (Throwable ex){ex.printStackTrace();}
    }

    public void preloadAd() {
        HandlerUtil.mainHandler.postDelayed(refreshTask,30*1000);

        loadAd(AdPayManager.getInstance().getApplication());
    }

    public void setFreeUseListener(FreeUseListener freeUseListener) {
        this.freeUseListener = freeUseListener;
    }

    /**
     * Has no effect while freeWithAdsEnabled is set. The toast shows only when free use is switched on,
     * not off.
     */
    public void setFreeUseActive(boolean active) {
        if (AdPayManager.getInstance().getConfig().freeWithAdsEnabled) return;

        freeTimeActive=active;

        if (active) {
            ToastUtil.showToast(AdPayManager.getInstance().getApplication().getString(R.string.free_time_start));
        }

    }


    /**
     * Shows the held ad without an age or loading check. With no ad, it logs and returns without
     * calling showListener. showListener hears onShowFailed on a show failure and onRewardEarned
     * on a reward; a plain dismissal reports nothing to it.
     */
    public void showAd(final Activity activity, AdPayManager.ShowListener showListener) {
        if (rewardedAd == null) {
            Log.d(TAG,"The video has not ready...");
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG,"onAdDismissedFullScreenContent...");
                // Called when fullscreen content is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                rewardedAd = null;

                // Clearing the reference first lets loadAd's null guard pass, so the replacement
                // load actually starts.
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG,"onAdFailedToShowFullScreenContent:"+adError);
                // Called when fullscreen content failed to show.
                // Set the ad reference to null so you don't show the ad a second time.
                rewardedAd = null;
                loadAd(activity);
                if (showListener!=null) {
                    showListener.onShowFailed();
                }

            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG,"onAdShowedFullScreenContent...");
            }
        });

        rewardedAd.show(
                activity,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Records the watch time, sets the watched flag and enables free use for
                        // the config's showInterval before notifying the listener. The try block
                        // keeps any exception out of the SDK callback.
                        try {
                            int rewardAmount = rewardItem.getAmount();
                            AdShowTimeManager.getInstance().recordVideoTime();
                            AdShowTimeManager.getInstance().resetWatchedFlag(true);

                            AdManagerVideo.getInstance().setFreeUseActive(true);
                            // Removing the pending end task first restarts the window. Example:
                            // with a showInterval of 60,000 ms, a second reward 20 s into a period
                            // ends free use 60 s after that second reward, not 40 s.
                            HandlerUtil.mainHandler.removeCallbacks(freeTimeEndTask);
                            HandlerUtil.mainHandler.postDelayed(freeTimeEndTask, AdPayManager.getInstance().getConfig().showInterval);
                            if (showListener!=null) {
                                showListener.onRewardEarned();
                            }

                            Log.d(TAG,"The user earned the reward."+"rewardType:"+rewardItem+",rewardAmount:"+rewardAmount);
                        }catch (Throwable ex) {
                            ex.printStackTrace();
                            Log.d(TAG,"onUserEarnedReward:"+ex);
                        }
                    }
                });
        Log.e(TAG,"show video....");
    }

    /**
     * Runs 30 s after preloadAd, then every 8 minutes. It drops and reloads an ad loaded more than
     * thirty minutes ago, or when nothing has loaded yet. removeCallbacks(this) before reposting
     * keeps a single chain running if preloadAd is called again.
     */
    private Runnable refreshTask= new Runnable() {
        @Override
        public void run() {
            try {
                if (loadTime + EXPIRE_MILLIS < System.currentTimeMillis()) {
                    rewardedAd=null;
                    loadAd(AdPayManager.getInstance().getApplication());
                }
            }catch (Throwable ex){}

            HandlerUtil.mainHandler.removeCallbacks(this);
            HandlerUtil.mainHandler.postDelayed(refreshTask,8*60*1000);
        }
    };

    /**
     * setFreeUseActive(false) returns early under freeWithAdsEnabled, yet freeUseListener is still
     * notified; it is also notified if switching off throws.
     */
    private Runnable freeTimeEndTask= new Runnable() {
        @Override
        public void run() {
            try {
                AdManagerVideo.this.setFreeUseActive(false);

            }catch (Exception ex) {ex.printStackTrace();}

            if (freeUseListener!=null) {
                freeUseListener.onFreeUseEnded();
            }
        }
    };
}
