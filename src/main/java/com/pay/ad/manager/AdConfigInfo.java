package com.pay.ad.manager;

/**
 * 广告配置信息类
 *
 * 功能：
 * 1. 存储各类广告ID
 * 2. 广告功能开关
 */
public class AdConfigInfo {
    /** 视频广告ID */
    public String videoAdId = "";
    
    /** 插屏视频广告ID */
    public String insertVideoAdId = "";
    
    /** 插屏页面广告ID */
    public String insertPageAdId = "";
    
    /** 原生广告ID */
    public String nativeAdId = "";
    
    /** 开屏广告ID */
    public String openScreenAdId = "";
    
    /** 广告显示间隔 */
    public long showInterval = 10L;
    
    /** 视频广告功能开关 - 为false时不预加载视频广告 */
    public boolean videoEnabled = true;
    
    /** Free use with ads: free use is always on and the paywall's video button says so. */
    public boolean freeWithAdsEnabled = false;

    /** 测试模式开关 */
    public boolean testMode = false;
}
