/*
 * Checks, under Robolectric, when AdUtil lets an interstitial or a reward ad show again, judged
 * from the last-show time kept in SharedPreferencesUtil under AdShowTimeManager's keys. The tests
 * expect a ten-minute wait in a release build, a one-minute wait when the app is debuggable, and
 * no ad at all for a VIP. setUp initialises AdPayManager with a default AdConfigInfo before
 * anything is read, and each test backdates the stored time through shownMinutesAgo.
 */
package com.welnovo.beautymaster.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.pay.ad.manager.AdConfigInfo;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.pay.ad.manager.manager.VipManager;
import com.pay.ad.manager.sp.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AdPayManager.getInstance().init(app, new AdConfigInfo());
    }

    /**
     * The minutes are multiplied before the cast to long, so a fraction such as 0.5 keeps its half
     * minute instead of truncating to 0.
     */
    private static void shownMinutesAgo(String key, double minutes) {
        SharedPreferencesUtil.getInstance().putLong(key, System.currentTimeMillis() - (long) (minutes * TimeUtil.MINUTE_IN_MILLIS));
    }

    @Test
    public void releaseAdsAreDueTenMinutesAfterTheLastShow() {
        // Before any show time is stored, an interstitial is already due.
        assertTrue(AdUtil.isInterstitialDue());
        shownMinutesAgo(AdShowTimeManager.INSERT_PAGE_KEY, 9);
        assertFalse(AdUtil.isInterstitialDue());
        shownMinutesAgo(AdShowTimeManager.INSERT_PAGE_KEY, 11);
        assertTrue(AdUtil.isInterstitialDue());

        shownMinutesAgo(AdShowTimeManager.VIDEO_KEY, 9);
        assertFalse(AdUtil.isRewardDue());
        shownMinutesAgo(AdShowTimeManager.VIDEO_KEY, 11);
        assertTrue(AdUtil.isRewardDue());
    }

    @Test
    public void debugAdsAreDueOneMinuteAfterTheLastShow() {
        // Setting the debuggable flag switches to the one-minute wait; 0.5 and 2 minutes sit on
        // either side of it.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shownMinutesAgo(AdShowTimeManager.INSERT_PAGE_KEY, 0.5);
        assertFalse(AdUtil.isInterstitialDue());
        shownMinutesAgo(AdShowTimeManager.INSERT_PAGE_KEY, 2);
        assertTrue(AdUtil.isInterstitialDue());
    }

    @Test
    public void noAdIsEverDueForVip() {
        VipManager.getInstance().setVip(true);
        // Shows stored 600 minutes (ten hours) ago still don't make either ad due once VIP is set.
        shownMinutesAgo(AdShowTimeManager.INSERT_PAGE_KEY, 600);
        shownMinutesAgo(AdShowTimeManager.VIDEO_KEY, 600);
        assertFalse(AdUtil.isInterstitialDue());
        assertFalse(AdUtil.isRewardDue());
    }
}
