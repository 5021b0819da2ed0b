/*
 * Keeps the latest native ad and delivers it to a single NativeAdListener. start builds an
 * AdLoader from AdPayManager's application and config. After 30 s it begins a main-handler loop
 * that requests a new ad once the current one is at least REFRESH_MILLIS old. Each loaded ad
 * destroys and replaces the previous one before going to the listener, while loadAd with
 * forceRefresh false replays the held ad instead of making a request. The listener is read and
 * written only under lock.
 */
package com.pay.ad.manager.ad;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.fbase.FireBaseStatistics;
import com.pay.ad.manager.util.HandlerUtil;

/**
 * 原生广告管理器 - 单例模式
 * @description 
 * 1. 管理原生广告的生命周期
 * 2. 自动刷新机制，保持广告新鲜度
 * 3. 统计和日志记录
 */
public class AdManagerNative {
    private static final String TAG = "AdManagerNative"; // 日志标签
    
    /** 单例实例 */
    private static AdManagerNative instance;
    
    /** 广告刷新间隔（毫秒） */
    private static final long REFRESH_MILLIS = 1 * 60 * 1000;
    
    /** 广告加载器 */
    private AdLoader adLoader = null;
    /** 广告加载监听器 */
    private NativeAdListener listener = null;
    
    /** 当前加载的原生广告实例 */
    private NativeAd nativeAd = null;
    /** 广告加载成功的时间戳 */
    private long loadedTime = 0;

    /**
     * 获取单例实例
     * @return AdManagerNative实例
     */
    public static AdManagerNative getInstance() {
        if (instance == null) {
            synchronized (AdManagerNative.class) {
                if (instance == null) {
                    instance = new AdManagerNative();
                }
            }
        }
        return instance;
    }

    /**
     * 构建广告加载器
     * 
     * @description 
     * 1. 创建AdLoader并配置广告类型
     * 2. 设置广告加载成功和失败的回调
     * 3. 配置广告选项
     * 4. 如果有监听器，立即开始加载广告
     */
    private void buildLoader() {
        // The loader is built from AdPayManager's state, so init must already have set application
        // and config, and nativeAdId is fixed into this loader.
        adLoader = new AdLoader.Builder(AdPayManager.getInstance().getApplication(), AdPayManager.getInstance().getConfig().nativeAdId)
            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    Log.w(TAG, "onNativeAdLoaded..." + nativeAd);
                    // The previous ad is destroyed here, so a listener should stop using an ad
                    // object it received earlier once a new one arrives.
                    if (AdManagerNative.this.nativeAd != null) {
                        AdManagerNative.this.nativeAd.destroy();
                    }

                    AdManagerNative.this.nativeAd = nativeAd;
                    AdManagerNative.this.nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            reportPaidEvent(adValue);
                        }
                    });

                    synchronized (lock) {
                        if (listener != null) {
                            // loadedTime is stamped only when a listener is set; with no listener,
                            // the refresh task keeps treating the ad as old.
                            AdManagerNative.this.loadedTime = System.currentTimeMillis();
                            listener.onNativeAdLoaded(nativeAd);
                        }
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.w(TAG, "onNativeAdLoaded..." + loadAdError);
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onNativeAdFailedToLoad(loadAdError);
                        }
                    }
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build()).build();

        // If setListener ran before start, the first ad is requested right away; otherwise the
        // first request waits for loadAd or the refresh task.
        synchronized (lock) {
            if (listener != null) {
                loadAd(true);
            }
        }
    }

    /**
     * 加载原生广告
     * @param forceRefresh 是否强制刷新广告
     * 
     * 功能：
     * 1. 检查监听器状态
     * 2. 不强制刷新且已有广告时直接回调已有广告
     * 3. 构建广告请求并开始加载
     */
    public void loadAd(boolean forceRefresh) {
        // With no listener nothing is loaded, and the held ad is not replayed either.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        
            // For example, refreshNativeAd(false) after a successful load just calls
            // onNativeAdLoaded again with the same object.
            if (!forceRefresh && nativeAd != null) {
                listener.onNativeAdLoaded(nativeAd);
                return;
            }
        }
        
        // adLoader stays null until start runs, so calls before then return silently.
        if (adLoader == null) {
            return;
        }
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    public void reportPaidEvent(AdValue adValue) {
        try {
            // Passes the ad's advertiser text in the position where the other managers pass the ad
            // unit ID, with type name Native. Errors such as a null ad are printed and ignored.
            FireBaseStatistics.getInstance().recordAdPurchase(adValue, nativeAd.getAdvertiser(), "", "Native");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards listener and the loadedTime write in the load callback. Although declared below the
     * methods, it is initialised with the other fields when the instance is constructed.
     */
    private Object lock = new Object();

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With REFRESH_MILLIS at 60,000 ms: for an ad stamped at t, a run at t + 30 s only
                // reschedules, while a run at t + 90 s is past the limit and calls loadAd(true).
                if (System.currentTimeMillis() < loadedTime + REFRESH_MILLIS) {
                    HandlerUtil.mainHandler.removeCallbacks(refreshTask);
                    HandlerUtil.mainHandler.postDelayed(refreshTask, REFRESH_MILLIS);
                    return;
                }

              loadAd(true);
            } catch (Throwable ignore) {
            }

            // The task is rescheduled whether or not a load was made, and exceptions from loadAd
            // are swallowed, so the loop keeps running once start has been called.
            HandlerUtil.mainHandler.removeCallbacks(refreshTask);
            HandlerUtil.mainHandler.postDelayed(refreshTask, REFRESH_MILLIS);
        }
    };

    /**
     * 启动原生广告服务
     * @description 
     * 1. 构建广告加载器
     * 2. 30秒后启动自动刷新定时器
     */
    public void start() {
        buildLoader();

        // The first check runs 30 s after start; by then buildLoader may already have requested
        // one ad if a listener was set.
        HandlerUtil.mainHandler.postDelayed(refreshTask, 30000);
    }

    /**
     * 设置原生广告监听器
     * @param listener 广告监听器
     */
    public void setListener(NativeAdListener listener) {
        // Setting or clearing the listener affects only later callbacks; it does not trigger a
        // load by itself.
        synchronized (lock) {
            this.listener = listener;
        }
    }
}
