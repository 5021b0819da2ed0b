/*
 * Reads the app's version and builds its store link.
 */
package com.welnovo.beautymaster.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pay.ad.manager.fbase.FireBaseStatistics;
import com.welnovo.beautymaster.MainApp;

public class AppUtil {

    /**
     * The installed version name; empty when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The installed version code; 0 (unknown) when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        // Delegates to the statistics helper, so both report the same code.
        return FireBaseStatistics.getVersionCode(context);
    }

    /**
     * The app's store page, the same address UpdateManager.openMarket falls back to.
     */
    public static String getAppShareLink() {
        // Needs MainApp.onCreate to have run, since getInstance returns null before that.
        return "https://play.google.com/store/apps/details?id=" + MainApp.getInstance().getPackageName();
    }
}
