/*
 * Holds at most one loaded rewarded interstitial ad, using the same load, expiry and refresh
 * scheme as AdManagerInsertPage. preload schedules a main-handler task that first runs after 30 s
 * and then every 480 s; each run drops an ad loaded more than EXPIRY_MILLIS ago and reloads.
 * showAd attaches full-screen and reward callbacks that record the show time in AdShowTimeManager
 * and notify an AdPayManager.ShowListener. After dismissal or a failed show it clears the slot and
 * reloads. The rewardedAd, loading and loadedTime fields are shared by loadAd's callbacks, the
 * refresh task and showAd.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.fbase.FireBaseStatistics;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.pay.ad.manager.util.HandlerUtil;

/**
 * 插屏视频广告管理器 - 单例模式
 * 
 * 功能：
 * 1. 管理激励插屏视频广告的加载和显示
 * 2. 自动刷新机制
 * 3. 广告显示控制和回调处理
 */
public class AdManagerInsertVideo {
    private static final String TAG = "AdManagerInsertVideo";
    
    /** 单例实例 */
    private static AdManagerInsertVideo instance;
    
    /** 广告过期时间（毫秒） - 30分钟 */
    private static final long EXPIRY_MILLIS = 30 * 60 * 1000;
    
    /** 当前加载的插屏激励视频广告实例 */
    private RewardedInterstitialAd rewardedAd;
    
    /** 广告加载状态标志 */
    boolean loading;
    
    /** 广告加载成功的时间戳 */
    private long loadedTime = 0;
    
    private boolean pendingShow = false;

    /**
     * 获取单例实例
     * @return AdManagerInsertVideo实例
     */
    public static AdManagerInsertVideo getInstance() {
        if (instance == null) {
            synchronized (AdManagerInsertVideo.class) {
                if (instance == null) {
                    instance = new AdManagerInsertVideo();
                }
            }
        }
        return instance;
    }

    public void reportPaidEvent(AdValue adValue) {
        try {
            // Tags the revenue event with this ad's unit ID and the type name InsertVideo. If
            // rewardedAd has already been cleared, the exception is printed and the event is
            // dropped.
            FireBaseStatistics.getInstance().recordAdPurchase(adValue, rewardedAd.getAdUnitId(), "", "InsertVideo");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        // Stricter than showAd's own check: showAd only needs a non-null ad, while this also
        // requires that no load is in progress.
        return rewardedAd != null && !loading;
    }

    public synchronized void loadAd(Context context) {
        Log.d(TAG, "enter loadRewardedAd...");
        // Callers that want a fresh ad must clear rewardedAd first, as the dismiss callbacks and
        // the refresh task do.
        if (rewardedAd != null || loading) {
            return;
        }

        loading = true;
        // 构建广告请求
        AdRequest adRequest = new AdRequest.Builder().build();

        Log.d(TAG, "start load...");
        // 加载插屏激励视频广告
        RewardedInterstitialAd.load(
            context, 
            AdPayManager.getInstance().getConfig().insertVideoAdId, 
            adRequest,
            new RewardedInterstitialAdLoadCallback() {
                /**
                 * 广告加载成功回调
                 */
                @Override
                public void onAdLoaded(RewardedInterstitialAd ad) {
                    // 保存广告实例
                    rewardedAd = ad;
                    // The paid listener is attached to each newly loaded ad, so revenue is
                    // reported for whichever ad is later shown.
                    rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            reportPaidEvent(adValue);
                        }
                    });

                    Log.d(TAG, "onAdLoaded...");
                    loading = false;
                    // Read by refreshTask; a failed load leaves this stamp unchanged.
                    loadedTime = System.currentTimeMillis();
                }

                /**
                 * 广告加载失败回调
                 */
                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    Log.d(TAG, "onAdFailedToLoad:" + loadError);
                    rewardedAd = null;
                    loading = false;
                }
            }
        );
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                // For example, an ad loaded at time t is dropped on the first run after t +
                // 1,800,000 ms. Before any successful load loadedTime is 0, so every run tries a
                // load.
                if (loadedTime + EXPIRY_MILLIS < System.currentTimeMillis()) {
                    rewardedAd = null;
                    loadAd(AdPayManager.getInstance().getApplication());
                }
            } catch (Throwable ignore) {
            }

            // Only one pending copy of the task is kept, and once preload has run the loop repeats
            // every 480000 ms.
            HandlerUtil.mainHandler.removeCallbacks(refreshTask);
            HandlerUtil.mainHandler.postDelayed(refreshTask, 480000);
        }
    };

    public void preload() {
        HandlerUtil.mainHandler.postDelayed(refreshTask, 30000);

        loadAd(AdPayManager.getInstance().getApplication());
    }

    public boolean showAd(Activity activity, AdPayManager.ShowListener listener) {
        // With no ad loaded, the method returns false without calling the listener, so callers
        // must handle the false return themselves.
        if (rewardedAd == null) {
            Log.d(TAG, "The insert video has not ready...");
            return false;
        }

        // 设置广告全屏事件监听器
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            /**
             * 广告关闭回调
             */
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismissal does not notify the listener; only an earned reward or a failed show
                // reaches it.
                Log.d(TAG, "onAdDismissedFullScreenContent...");
                // 清理广告实例
                rewardedAd = null;
                // 尝试加载下一个广告
                loadAd(activity);
            }

            /**
             * 广告显示失败回调
             */
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The slot is cleared before loadAd so that loadAd's early return does not block
                // the reload.
                Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                // 清理广告实例
                rewardedAd = null;
                // 尝试加载下一个广告
                loadAd(activity);
                
                // 通知监听器广告显示失败
                if (listener != null) {
                    listener.onShowFailed();
                }
            }

            /**
             * 广告显示成功回调
             */
            @Override
            public void onAdShowedFullScreenContent() {
                // 记录广告显示时间
                AdShowTimeManager.getInstance().recordInsertVideoTime();
                Log.d(TAG, "onAdShowedFullScreenContent");
            }
        });

        // 显示视频广告
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // 记录广告显示时间
                AdShowTimeManager.getInstance().recordInsertVideoTime();
                
                // The amount is only used in the log line below; the listener receives no reward
                // data.
                int rewardAmount = rewardItem.getAmount();
                
                // 用户获得奖励
                if (listener != null) {
                    listener.onRewardEarned();
                }
                Log.d(TAG, "The user earned the reward." + "rewardType:" + rewardItem + ",rewardAmount:" + rewardAmount);
            }
        });

        Log.e(TAG, "show video....");
        
        // true means the show was started, not that the reward was earned; the reward arrives
        // later through the listener.
        return true;
    }
}
