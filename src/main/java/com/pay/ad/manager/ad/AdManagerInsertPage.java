/*
 * Keeps at most one loaded interstitial ad and hands it out on demand. preload starts a
 * main-handler loop that first runs after 30 s and then every 480 s; each run drops an ad older
 * than EXPIRY_MILLIS and loads a new one. show displays the ad when isReady is true; otherwise it
 * starts a load and returns false. After the ad is dismissed or fails to show, the slot is cleared
 * and the next load starts at once. The interstitialAd, loading and loadedTime fields are shared
 * by the load callbacks, the refresh task and the show path.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.fbase.FireBaseStatistics;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.pay.ad.manager.util.HandlerUtil;

/**
 * 插屏广告管理器 - 单例模式
 * 
 * 功能：
 * 1. 管理插屏广告的加载和显示
 * 2. 自动刷新机制，替换过期的广告
 * 3. 广告显示控制和回调处理
 * 4. 统计和日志记录
 */
public class AdManagerInsertPage {
    private static final String TAG = "AdManagerInsertPage"; // 日志标签
    
    /** 单例实例 */
    private static AdManagerInsertPage instance;
    
    /** 广告过期时间（毫秒） - 30分钟 */
    private static final long EXPIRY_MILLIS = 30 * 60 * 1000;
    
    /** 当前加载的插屏广告实例 */
    private InterstitialAd interstitialAd;
    
    /** 广告加载状态标志 */
    boolean loading;
    
    /** 广告加载成功的时间戳 */
    private long loadedTime = 0;

    /**
     * 获取单例实例
     * @return AdManagerInsertPage实例
     */
    public static AdManagerInsertPage getInstance() {
        if (instance == null) {
            synchronized (AdManagerInsertPage.class) {
                if (instance == null) {
                    instance = new AdManagerInsertPage();
                }
            }
        }
        return instance;
    }

    /**
     * 显示插屏广告
     * 
     * @param activity 当前Activity
     * @param recordShowTime 是否记录显示时间
     * 
     * 功能：
     * 1. 设置广告回调监听器
     * 2. 处理广告显示事件
     * 3. 自动重新加载下一个广告
     * 4. 记录显示时间
     */
    private void showAd(Activity activity, boolean recordShowTime) {
        // show only reaches this method after isReady, which already requires a non-null ad, so
        // this guard only matters for other callers.
        if (interstitialAd == null) {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            return;
        }

        // The callback is set again on every show so that it captures this activity and this
        // recordShowTime value.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent...");
                // When recordShowTime is false, getInsertPageTime is left unchanged by this show.
                if (recordShowTime) {
                    AdShowTimeManager.getInstance().recordInsertPageTime();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "onAdDismissedFullScreenContent...");
                // The slot must be cleared before loadAd, because loadAd returns early while an ad
                // is held; this chains an immediate reload for the next show.
                interstitialAd = null;
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent:" + adError);
                interstitialAd = null;
                loadAd(activity);
            }
        });

        interstitialAd.show(activity);
        Log.e(TAG, "show insert page....");
    }

    public void reportPaidEvent(AdValue adValue) {
        try {
            // If interstitialAd was cleared before the paid event arrives, getAdUnitId throws; the
            // catch prints the error and drops the event.
            FireBaseStatistics.getInstance().recordAdPurchase(adValue, interstitialAd.getAdUnitId(), "", "InsertPage");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        // True only when an ad is held and no load is running; both load callbacks reset loading.
        return interstitialAd != null && !loading;
    }

    /**
     * 加载插屏广告
     * @param context 应用上下文
     * 
     * 功能：
     * 1. 检查广告状态，避免重复加载
     * 2. 构建广告请求
     * 3. 加载插屏广告资源
     * 4. 处理加载成功和失败事件
     */
    public synchronized void loadAd(Context context) {
        // Because the method is synchronized and loading is set before the request, overlapping
        // calls from show, the dismiss callbacks and the refresh task start at most one request at
        // a time.
        if (interstitialAd != null || loading) {
            return;
        }

        loading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit ID comes from AdPayManager's config, so init must have run first.
        InterstitialAd.load(
            context,
            AdPayManager.getInstance().getConfig().insertPageAdId,
            adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            reportPaidEvent(adValue);
                        }
                    });

                    Log.d(TAG, "onAdLoaded...");
                    loading = false;
                    // loadedTime only changes here, so a failed load leaves the previous stamp for
                    // the expiry check.
                    loadedTime = System.currentTimeMillis();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(TAG, "onAdFailedToLoad:" + loadAdError.getMessage());
                    interstitialAd = null;
                    loading = false;
                }
            }
        );
    }

    public interface ShowListener {
        void onAdClosed();
        void onAdFailed();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With EXPIRY_MILLIS at 1,800,000 ms, an ad loaded at time t is kept until a run
                // after t + 30 min, then dropped and reloaded. While loadedTime is still 0 the
                // condition is always true, so every run tries a load. loadAd skips the request if
                // one is already running.
                if (loadedTime + EXPIRY_MILLIS < System.currentTimeMillis()) {
                    interstitialAd = null;
                    loadAd(AdPayManager.getInstance().getApplication());
                }
            } catch (Throwable ignore) {
            }

            // Removing pending copies before posting keeps a single scheduled copy of the task,
            // even if preload ran more than once. The loop then repeats every 480000 ms and never
            // stops.
            HandlerUtil.mainHandler.removeCallbacks(refreshTask);
            HandlerUtil.mainHandler.postDelayed(refreshTask, 480000);
        }
    };

    public void preload() {
        // The first refresh runs 30 s later; the immediate loadAd covers the time until then.
        HandlerUtil.mainHandler.postDelayed(refreshTask, 30000);

        loadAd(AdPayManager.getInstance().getApplication());
    }

    public boolean show(Activity activity, boolean recordShowTime) {
        try {
            // getInstance returns this same singleton. When no ad is ready, a load starts with the
            // activity as context, so a later call can succeed.
            if (AdManagerInsertPage.getInstance().isReady()) {
                AdManagerInsertPage.getInstance().showAd(activity, recordShowTime);
                return true;
            }

            Log.d(TAG, "The insert page has not ready...");
            AdManagerInsertPage.getInstance().loadAd(activity);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
