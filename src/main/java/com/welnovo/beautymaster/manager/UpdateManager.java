/*
 * Keeps a cached copy of a remote update description in shared preferences, refreshed at most once
 * a day, and answers queries from that cache. checkUpdate fetches JSON on a pool thread and stores
 * the version, title, market, details and package name. hasNewVersion, getUpdateTitle and
 * openMarket then read those stored values, so they reflect the last successful fetch rather than
 * the server's current state. Every finished attempt, successful or not, resets the pending and
 * dismissed flags and records the check time.
 */
package com.welnovo.beautymaster.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elrozo.virtual.util.SharedPreferencesUtil;
import com.welnovo.beautymaster.BuildType;
import com.welnovo.beautymaster.MainApp;
import com.welnovo.beautymaster.util.AppUtil;
import com.welnovo.beautymaster.util.OkHttpUtil;
import com.welnovo.beautymaster.util.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager {
    /**
     * Set true after each finished attempt and never cleared in this class.
     */
    public static final String KEY_UPDATE_CHECKED = "eageaigey8437nvew9";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile UpdateManager instance;

    private static final String KEY_VERSION_CODE = "gejawlgjeawlg";
    private static final String KEY_VERSION_NAME = "feawgeawgea";
    private static final String KEY_MARKET = "eawvdzeawg";
    private static final String KEY_UPDATE_DETAIL_LIST = "vfaeravtesv";
    private static final String KEY_UPDATE_TITLE = "geawervaarce";
    private static final String KEY_LAST_CHECK_TIME = "feageageae";
    private static final String KEY_PACKAGE_NAME = "eageageacea";
    private static final String KEY_UPDATE_PENDING = "fejalgejaifeanfa";
    private static final String KEY_UPDATE_DISMISSED = "afeagdfddege";

    /**
     * 24 × 60 × 60 × 1000 ms. checkUpdate skips the fetch while the last recorded attempt is
     * younger than this.
     */
    private static final long ONE_DAY_MILLIS = 86400000;

    /**
     * The system property that names the update server's host (with an optional port), so a run
     * can point the check at a server on its own machine.
     */
    public static final String PROPERTY_UPDATE_HOST = "update.host";
    private static final String DEFAULT_UPDATE_HOST = "update-host.example";

    private static String getUpdateHost() {
        return System.getProperty(PROPERTY_UPDATE_HOST, DEFAULT_UPDATE_HOST);
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only read here. checkUpdate resets it to false after each attempt, and nothing in this class
     * sets it true.
     */
    public static boolean isUpdateDismissed() {
        return SharedPreferencesUtil.getInstance().getBoolean(KEY_UPDATE_DISMISSED, false);
    }

    public static boolean isUpdatePending() {
        return SharedPreferencesUtil.getInstance().getBoolean(KEY_UPDATE_PENDING, false);
    }


    /**
     * Returns the stored server title. The fallback text is used only when reading the preference
     * throws.
     */
    public String getUpdateTitle() {
        try {
            return SharedPreferencesUtil.getInstance().getString(KEY_UPDATE_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
            return "New Version Found!";
        }
    }

    /**
     * A stored 12 against an installed 11 gives true, and a stored 11 gives false. A stored 0
     * means no fetch has succeeded yet, so the method then reports no update.
     */
    public boolean hasNewVersion() {
        try {
            int savedVersionCode = SharedPreferencesUtil.getInstance().getInt(KEY_VERSION_CODE, 0);
            int versionCode = AppUtil.getVersionCode(MainApp.getInstance());
            if (savedVersionCode <= 0 || versionCode <= 0) {
                return false;
            }
            return (savedVersionCode > versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public void checkUpdate() {


        try {
            // With the default of 0 the first call always fetches. After that, a call within 24
            // hours of the last recorded attempt does nothing.
            if (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(KEY_LAST_CHECK_TIME, 0) < ONE_DAY_MILLIS) {
                return;
            }
            ThreadUtil.executeOnPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url;
                         // Debug builds read a separate file from release builds on the same host.
                         if( BuildType.isDebug()){
                             url = "https://" + getUpdateHost() + "/beauty/update/update_lite.json";
                         }else {
                             //发行版
                             url = "https://" + getUpdateHost() + "/beauty/update/update2.json";
                         }
                        String result = OkHttpUtil.fetchUrl(url);
                        // An empty or failed fetch returns without saving the time, so the next
                        // checkUpdate tries again at once instead of waiting a day.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        // Every key read with a get call and no has check, ad_video_enable
                        // included, must be present with the right type. Otherwise JSONException
                        // sends control to the catch below.
                        int versionCode = jsonObject.getInt("version_code");
                        String versionName = jsonObject.getString("version_name");
                        String market = jsonObject.getString("market");
                        String updateTitle = jsonObject.getString("update_title");
                        String packageName = jsonObject.getString("app_package_name");
                        jsonObject.getBoolean("ad_video_enable");
                        if (jsonObject.has("bu_disable")) {
                            jsonObject.getBoolean("bu_disable");
                        }
                        if (jsonObject.has("ad_g_disable")) {
                            jsonObject.getBoolean("ad_g_disable");
                        }
                        JSONArray updateDetailList = jsonObject.getJSONArray("update_detail_list");
                        // The writes start only after every field has parsed, so a parse failure
                        // leaves the previous cache unchanged.
                        SharedPreferencesUtil.getInstance().putInt(KEY_VERSION_CODE, versionCode);
                        SharedPreferencesUtil.getInstance().putString(KEY_VERSION_NAME, versionName);
                        SharedPreferencesUtil.getInstance().putString(KEY_MARKET, market);
                        SharedPreferencesUtil.getInstance().putString(KEY_UPDATE_TITLE, updateTitle);
                        SharedPreferencesUtil.getInstance().putString(KEY_UPDATE_DETAIL_LIST, updateDetailList.toString());
                        SharedPreferencesUtil.getInstance().putString(KEY_PACKAGE_NAME, packageName);
                        SharedPreferencesUtil.getInstance().putBoolean(KEY_UPDATE_CHECKED, true);
                        SharedPreferencesUtil.getInstance().putBoolean(KEY_UPDATE_PENDING, false);
                        SharedPreferencesUtil.getInstance().putBoolean(KEY_UPDATE_DISMISSED, false);
                        SharedPreferencesUtil.getInstance().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                        SharedPreferencesUtil.getInstance().putBoolean(KEY_UPDATE_CHECKED, true);
                        SharedPreferencesUtil.getInstance().putBoolean(KEY_UPDATE_PENDING, false);
                        SharedPreferencesUtil.getInstance().putBoolean(KEY_UPDATE_DISMISSED, false);
                        SharedPreferencesUtil.getInstance().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the package name from the last fetch, which lets the server point at a different
     * listing. When none is stored, it falls back to this app's own package.
     */
    public void openMarket() {
        Context context = MainApp.getInstance();
        String packageName = SharedPreferencesUtil.getInstance().getString(KEY_PACKAGE_NAME);
        String realPackageName;
        if (TextUtils.isEmpty(packageName)) {
            realPackageName = context.getPackageName();
        } else {
            realPackageName =packageName;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Required for starting an activity from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Pinning the Play Store package makes the market: link throw
            // ActivityNotFoundException when that app is missing, which triggers the web fallback.
            i.setPackage("com.android.vending");
            i.setData(Uri.parse("market://details?id=" + realPackageName));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets any browser take the https link. If none can, this second
            // startActivity throws to the caller.
            i.setPackage(null);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + realPackageName));
            context.startActivity(i);
        }
    }

}
