/*
 * Tests AdPayManager and its per-format ad singletons against AdsStandIn, BillingStandIn and a
 * FirebaseAnalytics that keeps the events logged to it. Each test resets those through
 * PayTests.resetStandIns, builds a FragmentActivity to show ads in, and calls freshInit so the
 * singletons start empty; after each show or check, idle() drains the main looper so callbacks,
 * reloads and recorded times land before the assertions. The tests cover preloading, showing and
 * reloading each format, native ad refresh, the VIP subscription check, paid impression events and
 * the shared-preferences store.
 */
package com.pay.ad.manager;

import static com.pay.ad.manager.PayTests.allAds;
import static com.pay.ad.manager.PayTests.freshInit;
import static com.pay.ad.manager.PayTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pay.ad.manager.ad.AdManagerInsertPage;
import com.pay.ad.manager.ad.AdManagerInsertVideo;
import com.pay.ad.manager.ad.AdManagerOpenScreen;
import com.pay.ad.manager.ad.NativeAdListener;
import com.pay.ad.manager.manager.VipManager;
import com.pay.ad.manager.sp.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPayManagerTest {
    private final AdPayManager manager = AdPayManager.getInstance();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        PayTests.resetStandIns();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * A time recorded within the last minute; a time never set stays 0, so the difference is the
     * whole clock value and the result is false.
     */
    private static boolean justNow(long time) {
        return System.currentTimeMillis() - time < 60_000;
    }

    @Test
    public void initPreloadsEachAdTypeWithAnId() throws Exception {
        // allAds gives every format an id and loads succeed, so init preloads all four.
        freshInit(allAds());

        assertTrue(AdManagerInsertPage.getInstance().isReady());
        assertTrue(AdPayManager.getInstance().isVideoAdReady());
        assertTrue(AdManagerInsertVideo.getInstance().isReady());
        assertTrue(AdManagerOpenScreen.getInstance().isAdLoaded());
    }

    @Test
    public void initPreloadsNothingForVipOrWithoutIds() throws Exception {
        AdConfigInfo config = allAds();
        // Video switched off and an empty page id leave those two formats without a preload.
        config.videoEnabled = false;
        config.insertPageAdId = "";
        freshInit(config);
        assertFalse(manager.isVideoAdReady());
        assertFalse(AdManagerInsertPage.getInstance().isReady());

        // The VIP flag is set before the second init, so no format preloads even though every id
        // is present.
        VipManager.getInstance().setVip(true);
        freshInit(allAds());
        assertFalse(manager.isVideoAdReady());
        assertFalse(AdManagerInsertPage.getInstance().isReady());
        assertFalse(AdManagerInsertVideo.getInstance().isReady());
        assertFalse(AdManagerOpenScreen.getInstance().isAdLoaded());
    }

    @Test
    public void interstitialShowsRecordsItsTimeAndReloads() throws Exception {
        freshInit(allAds());

        // true means a loaded ad was shown; idle runs the show callbacks, which record the time
        // and start the next load.
        assertTrue(manager.showInsertPage(activity, true));
        idle();

        assertTrue(justNow(manager.getInsertPageTime()));
        assertTrue(AdManagerInsertPage.getInstance().isReady());
    }

    @Test
    public void interstitialNotLoadedReportsNotShownAndStartsALoad() throws Exception {
        // Loads fail only during init, leaving the page ad empty at show time; they succeed again
        // before the show, so the load that the failed show starts completes.
        AdsStandIn.failLoads = true;
        freshInit(allAds());
        AdsStandIn.failLoads = false;

        assertFalse(manager.showInsertPage(activity, true));
        idle();

        // Nothing was shown, so the recorded time stays 0.
        assertEquals(0, manager.getInsertPageTime());
        assertTrue(AdManagerInsertPage.getInstance().isReady());
    }

    @Test
    public void rewardedInterstitialShowsEarnsRecordsAndReloads() throws Exception {
        freshInit(allAds());
        List<String> calls = new ArrayList<>();

        // The listener logs what it receives; a clean show should reach onRewardEarned only.
        assertTrue(manager.showInsertVideo(activity, new AdPayManager.ShowListener() {
            @Override
            public void onRewardEarned() {
                calls.add("reward");
            }

            @Override
            public void onShowFailed() {
                calls.add("failed");
            }
        }));
        idle();

        assertEquals(List.of("reward"), calls);
        assertTrue(justNow(manager.getInsertVideoTime()));
        assertTrue(AdManagerInsertVideo.getInstance().isReady());
    }

    @Test
    public void appOpenShowsRecordsItsTimeAndReloads() throws Exception {
        freshInit(allAds());

        assertTrue(manager.showOpenScreen(activity));
        idle();

        assertTrue(justNow(manager.getOpenScreenTime()));
        assertTrue(AdManagerOpenScreen.getInstance().isAdLoaded());
    }

    @Test
    public void nativeAdReachesTheListenerAndRefreshes() throws Exception {
        freshInit(allAds());
        List<NativeAd> ads = new ArrayList<>();
        manager.setNativeAdListener(new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                ads.add(ad);
            }

            @Override
            public void onNativeAdFailedToLoad(LoadAdError loadAdError) {
            }
        });

        // true loads a new ad; false hands the held ad back without loading, which is why the
        // first two entries are the same object and the third is different.
        manager.refreshNativeAd(true);
        idle();
        manager.refreshNativeAd(false);
        manager.refreshNativeAd(true);
        idle();

        assertEquals(3, ads.size());
        assertSame(ads.get(0), ads.get(1));
        assertNotSame(ads.get(0), ads.get(2));
        // The loaded native ad carries no headline.
        assertNull(ads.get(0).getHeadline());
    }

    @Test
    public void vipCheckWritesNotVipWhenNothingIsOwned() throws Exception {
        // A bare config has no ad ids, so nothing preloads; VIP is set so the check has to clear
        // it when BillingStandIn owns nothing.
        freshInit(new AdConfigInfo());
        VipManager.getInstance().setVip(true);

        manager.startVipCheck(activity);
        idle();

        assertFalse(manager.hasVipAccess());
    }

    @Test
    public void vipCheckGrantsVipOnlyForAPurchasedListedSubscription() throws Exception {
        freshInit(new AdConfigInfo());
        // A pending purchase of a listed product and a purchased product that is not listed must
        // both leave VIP off.
        BillingStandIn.own(BillingClient.ProductType.SUBS, "preminum_1_month", Purchase.PurchaseState.PENDING);
        BillingStandIn.own(BillingClient.ProductType.SUBS, "other_product", Purchase.PurchaseState.PURCHASED);
        manager.startVipCheck(activity);
        idle();
        assertFalse(manager.hasVipAccess());

        // own returns the Purchase, so the test can see the check acknowledged it.
        Purchase bought = BillingStandIn.own(BillingClient.ProductType.SUBS, "preminum_1_year", Purchase.PurchaseState.PURCHASED);
        manager.startVipCheck(activity);
        idle();

        assertTrue(manager.hasVipAccess());
        assertTrue(bought.isAcknowledged());
    }

    @Test
    public void paidAdEventCarriesValueCurrencyAndUnit() throws Exception {
        freshInit(allAds());
        // AdValue carries micro units, so 1,500,000 becomes 1,500,000 / 1,000,000 = 1.5 in the
        // event.
        AdsStandIn.impressionValue = new AdValue("EUR", 1_500_000);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The analytics instance keeps events from earlier tests, so only the entries after this
        // count are checked.
        int before = analytics.getLoggedEvents(FirebaseAnalytics.Event.PURCHASE).size();

        manager.showInsertPage(activity, true);
        idle();

        List<Bundle> events = analytics.getLoggedEvents(FirebaseAnalytics.Event.PURCHASE);
        assertEquals(before + 1, events.size());
        Bundle event = events.get(before);
        assertEquals(1.5, event.getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
        assertEquals("EUR", event.getString(FirebaseAnalytics.Param.CURRENCY));
        // item_name carries the page ad unit id from allAds, and type names the ad format.
        assertEquals("page-unit", event.getString("item_name"));
        assertEquals("InsertPage", event.getString("type"));
    }

    @Test
    public void theLibraryStoreRemovesKeysAndSendsOnlyItsOwnNewValues() throws Exception {
        freshInit(allAds());
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.putString("name", "first");
        assertTrue(prefs.contains("name"));

        // Another process changes the key; a later put of another key here leaves it so.
        ContentValues other = new ContentValues();
        other.put("name", "newer");
        // Writing through the ContentResolver acts as another process changing the key behind this
        // instance.
        RuntimeEnvironment.getApplication().getContentResolver().update(
                Uri.parse("content://com.welnovo.beautymaster.sp.pay.provider.SpContentProvider/sharedPreferences"), other, null, null);
        // A put of a different key sends only its own new value, so the other process's "newer"
        // survives.
        prefs.putInt("count", 1);
        assertEquals("newer", prefs.getString("name"));

        prefs.remove("name");
        assertFalse(prefs.contains("name"));
        // A removed key reads back as the empty-string default.
        assertEquals("", prefs.getString("name"));
    }
}
