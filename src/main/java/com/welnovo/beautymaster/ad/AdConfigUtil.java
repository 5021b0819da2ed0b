/*
 * Builds the ad settings object for the current build type: release builds get release unit ids, a
 * ten-minute show interval and a stored video flag, debug builds get debug ids and test mode, and
 * any other build gets the object back with its defaults untouched.
 */
package com.welnovo.beautymaster.ad;

import com.elrozo.virtual.util.SharedPreferencesUtil;
import com.pay.ad.manager.AdConfigInfo;
import com.welnovo.beautymaster.BuildType;

public class AdConfigUtil {
    public static AdConfigInfo buildAdConfig(){
        AdConfigInfo adConfigInfo = new AdConfigInfo();
        if (BuildType.isRelease()) {
            adConfigInfo.insertPageAdId = "YOUR_RELEASE_INSERT_PAGE_AD_UNIT_ID";
            adConfigInfo.videoAdId = "YOUR_RELEASE_VIDEO_AD_UNIT_ID";
            adConfigInfo.insertVideoAdId = "YOUR_RELEASE_INSERT_VIDEO_AD_UNIT_ID";
            adConfigInfo.nativeAdId = "YOUR_RELEASE_NATIVE_AD_UNIT_ID";
            adConfigInfo.showInterval = TimeUtil.MINUTE_IN_MILLIS * 10;
            // Video ads stay off unless this flag was saved as true earlier, since the read
            // defaults to false.
            adConfigInfo.videoEnabled = SharedPreferencesUtil.getInstance().getBoolean("eageaigey8437nvew9", false);
        }else if(BuildType.isDebug()){
            adConfigInfo.insertPageAdId = "YOUR_DEBUG_INSERT_PAGE_AD_UNIT_ID";
            adConfigInfo.insertVideoAdId = "YOUR_DEBUG_INSERT_VIDEO_AD_UNIT_ID";
            adConfigInfo.testMode = true;
        }
        return adConfigInfo;
    }
}
