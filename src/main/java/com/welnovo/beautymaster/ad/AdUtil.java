/*
 * Decides whether an interstitial or reward ad may show again by comparing the time since its last
 * showing with a fixed gap; VIP users never get an ad due.
 */
package com.welnovo.beautymaster.ad;

import com.pay.ad.manager.AdPayManager;
import com.welnovo.beautymaster.BuildType;

public class AdUtil {

    private static boolean isIntervalExpired(long delta){
        if(AdPayManager.getInstance().hasVipAccess()){
            return false;
        }
        if (BuildType.isDebug()) {
            return delta >= TimeUtil.MINUTE_IN_MILLIS;
        }
        // Non-debug builds wait ten minutes: an ad shown 5 minutes ago gives false here but true
        // in a debug build.
        return delta >= TimeUtil.MINUTE_IN_MILLIS * 10;
    }

    public static boolean isInterstitialDue() {
        long lastShowTime = AdPayManager.getInstance().getInsertPageTime();
        return isIntervalExpired(System.currentTimeMillis() - lastShowTime);
    }

    public static boolean isRewardDue() {
        long lastShowTime = AdPayManager.getInstance().getVideoTime();
        return isIntervalExpired(System.currentTimeMillis() - lastShowTime);
    }
}
