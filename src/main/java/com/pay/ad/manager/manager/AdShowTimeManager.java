/*
 * Stores and reads back wall-clock timestamps for four kinds of ad display, plus a watched flag,
 * through the shared SharedPreferencesUtil singleton. Each record method writes
 * System.currentTimeMillis() under a fixed key, and the matching getter returns that value, so
 * callers can measure elapsed time against now. Every call goes straight to storage, so
 * SharedPreferencesUtil must already be initialised.
 */
package com.pay.ad.manager.manager;

import com.pay.ad.manager.sp.SharedPreferencesUtil;

public class AdShowTimeManager {
    public static final String INSERT_PAGE_KEY = "insert_page_nvvdjajd794";
    public static final String INSERT_VIDEO_KEY = "insert_video_nvvdjajd794";
    public static final String VIDEO_KEY = "video_nvvdjajd794";
    public static final String OPEN_SCREEN_KEY = "eageageadaeagegga";
    public static final String HAS_WATCHED_KEY = "haswatch_feajlea";

    public void recordVideoTime() {
        SharedPreferencesUtil.getInstance().putLong(VIDEO_KEY, System.currentTimeMillis());
    }

    public long getVideoTime() {
        // Returns 0 before the first record, so now minus this value is the full current time
        // rather than a short gap.
        return SharedPreferencesUtil.getInstance().getLong(VIDEO_KEY,0);

    }

    public void recordInsertPageTime() {
        SharedPreferencesUtil.getInstance().putLong(INSERT_PAGE_KEY, System.currentTimeMillis());
    }

    public long getInsertPageTime() {
        return SharedPreferencesUtil.getInstance().getLong(INSERT_PAGE_KEY,0);

    }

    public void recordInsertVideoTime() {
        SharedPreferencesUtil.getInstance().putLong(INSERT_VIDEO_KEY, System.currentTimeMillis());
    }

    public long getInsertVideoTime() {
        return SharedPreferencesUtil.getInstance().getLong(INSERT_VIDEO_KEY,0);
    }

    public void recordOpenScreenTime() {
        SharedPreferencesUtil.getInstance().putLong(OPEN_SCREEN_KEY, System.currentTimeMillis());
    }

    public long getOpenScreenTime() {
        return SharedPreferencesUtil.getInstance().getLong(OPEN_SCREEN_KEY,0);
    }


    // The flag is always cleared; the argument is not consulted.
    public void resetWatchedFlag(boolean shouldReset) {
        SharedPreferencesUtil.getInstance().putBoolean(HAS_WATCHED_KEY,false);
    }

    /**
     * Reads false when the key was never written; nothing in this class writes true.
     */
    public boolean hasWatched() {
        return SharedPreferencesUtil.getInstance().getBoolean(HAS_WATCHED_KEY,false);
    }

    /**
     * Created eagerly when the class loads. The implicit public constructor still allows other
     * instances, but they all read and write the same keys.
     */
    private static AdShowTimeManager INSTANCE = new AdShowTimeManager();


    public static AdShowTimeManager getInstance() {
        return INSTANCE;
    }
}
