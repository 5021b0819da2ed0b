/*
 * Acts as the single entry point the host app calls for ads and VIP status. init stores the
 * Application and AdConfigInfo, sets up the utilities and the Mobile Ads SDK, and once the SDK
 * reports ready it preloads each ad type whose ID is non-empty. Most other methods forward to the
 * per-type ad singletons, VipManager or AdShowTimeManager. The ad managers read config and
 * application back through getConfig and getApplication, so init must run before any load, preload
 * or show; until then getConfig returns null. It also owns at most one VipCheckManager at a time:
 * startVipCheck replaces it and clearVipCheck releases it.
 */
package com.pay.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pay.ad.manager.ad.AdManagerInsertPage;
import com.pay.ad.manager.ad.AdManagerInsertVideo;
import com.pay.ad.manager.ad.AdManagerNative;
import com.pay.ad.manager.ad.AdManagerOpenScreen;
import com.pay.ad.manager.ad.AdManagerVideo;
import com.pay.ad.manager.ad.BuyListener;
import com.pay.ad.manager.ad.FreeUseListener;
import com.pay.ad.manager.ad.NativeAdListener;
import com.pay.ad.manager.dialog.PackageDialog;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.pay.ad.manager.manager.VipCheckManager;
import com.pay.ad.manager.manager.VipManager;
import com.pay.ad.manager.sp.SharedPreferencesUtil;
import com.pay.ad.manager.util.IpUtil;
import com.pay.ad.manager.util.ToastUtil;

/**
 * 广告支付管理器 - 单例模式
 * 
 * 功能：
 * 1. 统一管理所有类型广告（视频、插屏、原生、开屏）
 * 2. VIP状态查询和检查
 * 3. 广告预加载和显示控制
 * 4. 支付弹窗管理
 */
public class AdPayManager {
    private static final String TAG = "AdPayManager";
    private static AdPayManager instance;
    /** 广告配置信息 - 存储所有广告ID和设置 */
    private AdConfigInfo config = null;
    /** 应用上下文 */
    private Application application = null;

    /** VIP检查管理器 */
    private VipCheckManager vipCheckManager = null;

    /**
     * 获取单例实例
     * @return AdPayManager实例
     */
    public static AdPayManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AdPayManager.class) {
                if (instance == null) {
                    instance = new AdPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否已看过广告
     * @return true表示已看过广告
     */
    public boolean hasWatched() {
        return AdShowTimeManager.getInstance().hasWatched();
    }
    
    /**
     * 获取广告配置信息
     * @return 广告配置对象
     */
    public AdConfigInfo getConfig() {
        return config;
    }

    /**
     * 获取应用上下文
     * @return 应用上下文
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 获取激励视频广告上次显示时间
     * @return 显示时间（毫秒），未显示过为0
     */
    public long getVideoTime() {
        return AdShowTimeManager.getInstance().getVideoTime();
    }

    /**
     * Like getVideoTime, this reads from AdShowTimeManager; showInsertPage records this time only
     * when recordShowTime is true.
     */
    public long getInsertPageTime() {
        return AdShowTimeManager.getInstance().getInsertPageTime();
    }

    /**
     * AdManagerInsertVideo updates this time twice per rewarded view: once when the ad shows and
     * again when the reward is earned.
     */
    public long getInsertVideoTime() {
        return AdShowTimeManager.getInstance().getInsertVideoTime();
    }

    public long getOpenScreenTime() {
        return AdShowTimeManager.getInstance().getOpenScreenTime();
    }

    /**
     * 初始化广告管理器
     * 
     * @param application 应用上下文
     * @param config 广告配置信息
     * 
     * 功能：
     * 1. 初始化各个工具类
     * 2. 初始化Google Mobile Ads SDK
     * 3. 按配置预加载不同类型广告
     * 4. 根据VIP状态决定是否加载广告
     */
    public void init(Application application, AdConfigInfo config) {
        // Both values are stored first because the preload calls below, and the ad managers they
        // start, read them back through getApplication and getConfig.
        this.application = application;
        this.config = config;

        // These utilities are set up synchronously, before the SDK's asynchronous initialisation
        // begins.
        IpUtil.init();
        SharedPreferencesUtil.getInstance().init(application);
        ToastUtil.init(application);

        // VIP status is checked inside the completion callback, so a user who is VIP at that
        // moment gets no ads preloaded through this path.
        MobileAds.initialize(application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (VipManager.getInstance().isVip()) {
                    return;
                }

                // 在固定的时间段内不加载广告
                if (System.currentTimeMillis() >= 1715052640000L && System.currentTimeMillis() <= 1715916640000L) {
                    return;
                }

                // Each type is preloaded only when its ID is non-empty, so leaving an ID at its
                // empty default turns that type off, and video also needs videoEnabled. For
                // example, with only nativeAdId set, only AdManagerNative.start runs.
                if (!TextUtils.isEmpty(AdPayManager.this.config.insertPageAdId)) {
                    AdManagerInsertPage.getInstance().preload();
                }

                if (!TextUtils.isEmpty(AdPayManager.this.config.videoAdId) && AdPayManager.this.config.videoEnabled) {
                    AdManagerVideo.getInstance().preloadAd();
                }

                if (!TextUtils.isEmpty(AdPayManager.this.config.insertVideoAdId)) {
                    AdManagerInsertVideo.getInstance().preload();
                }

                if (!TextUtils.isEmpty(AdPayManager.this.config.nativeAdId)) {
                    AdManagerNative.getInstance().start();
                }

                if (!TextUtils.isEmpty(AdPayManager.this.config.openScreenAdId)) {
                    AdManagerOpenScreen.getInstance().preloadAd();
                }
            }
        });
    }

    /**
     * 检查视频广告是否准备就绪
     * @return true表示视频广告已加载完成
     */
    public boolean isVideoAdReady() {
        return AdManagerVideo.getInstance().isAdReady();
    }

    /**
     * 检查当前用户是否为VIP
     * @return true表示VIP用户
     */
    public boolean isVip() {
        return VipManager.getInstance().isVip();
    }

    /**
     * 刷新原生广告
     * @param forceRefresh true表示强制刷新
     */
    public void refreshNativeAd(boolean forceRefresh) {
        // With forceRefresh false, a native ad that is already held is handed to the listener
        // again and no new request is made.
        AdManagerNative.getInstance().loadAd(forceRefresh);
    }

    /**
     * 检查是否有VIP权限
     * @return true表示有VIP权限
     */
    public boolean hasVipAccess() {
        return VipManager.getInstance().isVip();
    }

    /**
     * 清理VIP检查资源
     */
    public void clearVipCheck() {
        // The instance is released before the field is nulled, so startVipCheck can call this
        // unconditionally; a second call does nothing.
        if (vipCheckManager != null) {
            vipCheckManager.release();
            vipCheckManager = null;
        }
    }

    /**
     * 设置免费使用监听器
     * @param listener 免费使用监听器
     */
    public void setFreeUseListener(FreeUseListener listener) {
        AdManagerVideo.getInstance().setFreeUseListener(listener);
    }

    /**
     * 显示支付弹窗
     * 
     * @param activity FragmentActivity实例
     * @param listener 购买监听器
     * @param payEnabled 是否提供付费订阅
     */
    public void showPackageDialog(FragmentActivity activity, BuyListener listener, boolean payEnabled) {
        PackageDialog dialog = new PackageDialog(activity, listener, payEnabled);
        dialog.show(activity.getSupportFragmentManager(), "PayDialog");
    }

    /**
     * 设置原生广告监听器
     * @param listener 原生广告监听器
     */
    public void setNativeAdListener(NativeAdListener listener) {
        AdManagerNative.getInstance().setListener(listener);
    }

    /**
     * 显示插屏广告页面
     * 
     * @param activity 当前Activity
     * @param recordShowTime 广告显示后是否记录显示时间
     * @return true表示显示成功
     */
    public boolean showInsertPage(Activity activity, boolean recordShowTime) {
        return AdManagerInsertPage.getInstance().show(activity, recordShowTime);
    }

    public boolean showOpenScreen(Activity activity) {
        return AdManagerOpenScreen.getInstance().tryShowAd(activity);
    }

    /**
     * Returns false at once when no rewarded interstitial is loaded; otherwise the listener later
     * gets onRewardEarned or onShowFailed.
     */
    public boolean showInsertVideo(Activity activity, ShowListener listener) {
        return AdManagerInsertVideo.getInstance().showAd(activity, listener);
    }

    /**
     * Any running check is released first, so only one VipCheckManager is kept. Failures while
     * creating or starting it are printed and swallowed, so callers never see an exception from
     * here.
     */
    public void startVipCheck(Activity activity) {
        try {
            clearVipCheck();
            vipCheckManager = new VipCheckManager();
            vipCheckManager.start(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for showInsertVideo. Plain dismissal without a reward calls neither method.
     */
    public interface ShowListener {
        void onRewardEarned();
        void onShowFailed();
    }
}
