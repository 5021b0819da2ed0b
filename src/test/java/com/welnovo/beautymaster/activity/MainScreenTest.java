/*
 * Drives MainActivity under Robolectric. Ad values are set through AdsStandIn, purchases through
 * BillingStandIn, and analytics events are read back from FirebaseAnalytics. Each test clears held
 * ads, resets StartWhatsApp's per-process tap state, registers the messenger on the host, and then
 * starts the screen. Outcomes are read from started intents, toasts, the fragment tagged
 * PayDialog, AdShowTimeManager's recorded times and logged purchase events.
 */
package com.welnovo.beautymaster.activity;

import static com.welnovo.beautymaster.AppTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.elrozo.virtual.HostPackages;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.VAppInstallerParams;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdsStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.ad.BuyListener;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.welnovo.beautymaster.AppTests;
import com.welnovo.beautymaster.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its native ad and paywall, the VIP check, and the messenger launch from its button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String MESSENGER = "com.whatsapp";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Event counts are taken before each action and compared after it, so only events the action
     * logged are checked.
     */
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTests.forgetHeldAds();
        // The tap count lives as long as the process; each test is a new start.
        for (String name : new String[]{"tapCount", "launchPending"}) {
            Field field = StartWhatsApp.class.getDeclaredField(name);
            field.setAccessible(true);
            // tapCount goes back to 0 and launchPending back to false.
            field.set(null, name.equals("tapCount") ? (Object) 0 : (Object) false);
        }
        HostPackages.add(MESSENGER, 0);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void installMessenger() {
        // Installs the messenger into VirtualCore by its package URI, so that a tap can start it.
        VirtualCore.get().installPackage(Uri.parse("package:" + MESSENGER), new VAppInstallerParams(2));
    }

    private void tap() {
        controller.get().findViewById(R.id.btn_start_whatsapp).performClick();
        idle();
    }

    /** True when the messenger's launcher activity was started since the last call. */
    private boolean launched() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Removes one started intent per call and counts it only when it targets the messenger's
        // package.
        return intent != null && intent.getComponent().getPackageName().equals(MESSENGER);
    }

    @Test
    public void shownNativeAdLogsItsPaidValue() {
        // 2 500 000 micro-units is 2.5, the value the logged event must carry.
        AdsStandIn.impressionValue = new AdValue("EUR", 2_500_000);
        int before = analytics.getLoggedEvents(FirebaseAnalytics.Event.PURCHASE).size();
        MainActivity activity = start();
        View template = activity.findViewById(R.id.my_template);
        assertEquals(View.VISIBLE, template.getVisibility());
        // The template's first child must be the "Ad" label.
        assertEquals("Ad", ((TextView) ((ViewGroup) template).getChildAt(0)).getText().toString());

        List<Bundle> events = analytics.getLoggedEvents(FirebaseAnalytics.Event.PURCHASE);
        assertEquals(before + 1, events.size());
        assertEquals(2.5, events.get(before).getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
        assertEquals("EUR", events.get(before).getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("Native", events.get(before).getString("type"));
    }

    @Test
    public void removeAdPaywallSubscribeEndsCancelledUntilTheStorePaysThenMakesVip() {
        MainActivity activity = start();
        View removeAd = activity.findViewById(R.id.tv_remove_ad);
        assertEquals(View.VISIBLE, removeAd.getVisibility());
        removeAd.performClick();
        idle();
        Fragment paywall = activity.getSupportFragmentManager().findFragmentByTag("PayDialog");
        View subscribe = paywall.requireView().findViewById(com.pay.ad.manager.R.id.bg_btn_pay);
        int before = analytics.getLoggedEvents(FirebaseAnalytics.Event.PURCHASE).size();

        // The first subscribe ends cancelled: there is no VIP, the same paywall is still shown,
        // and no purchase event is logged.
        subscribe.performClick();
        idle();
        assertFalse(AdPayManager.getInstance().hasVipAccess());
        assertSame(paywall, activity.getSupportFragmentManager().findFragmentByTag("PayDialog"));
        assertEquals(before, analytics.getLoggedEvents(FirebaseAnalytics.Event.PURCHASE).size());

        // Lets the next purchase flow end paid.
        BillingStandIn.payNextFlow();
        subscribe.performClick();
        idle();
        // The stored purchase must have been acknowledged.
        assertTrue(storedSubscriptions().get(0).isAcknowledged());
        assertTrue(AdPayManager.getInstance().hasVipAccess());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PayDialog"));
        // The remove-ad listener's success: the native slot is gone.
        assertEquals(View.GONE, removeAd.getVisibility());
        List<Bundle> events = analytics.getLoggedEvents(FirebaseAnalytics.Event.PURCHASE);
        assertEquals(before + 1, events.size());
        assertEquals("sub", events.get(before).getString("type"));
        assertEquals("Preminum 6 month", events.get(before).getString("item_name"));
        // The event's transaction id must equal the order id of the stored purchase.
        assertEquals(storedSubscriptions().get(0).getOrderId(), events.get(before).getString("transaction_id"));
    }

    /** The subscriptions the billing stand-in's store holds, asked as the library asks. */
    private List<Purchase> storedSubscriptions() {
        List<Purchase> found = new ArrayList<>();
        // A separate client with an empty listener; its setup result is ignored.
        BillingClient client = BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> found.addAll(purchases));
        // The query's answer is posted to the main looper; idling delivers it before the size
        // check.
        idle();
        assertEquals(1, found.size());
        return found;
    }

    @Test
    public void notInstalledGivesTheToastAndAnOwnedSubscriptionLaunchesAtOnce() {
        start();
        assertFalse(AdPayManager.getInstance().hasVipAccess());
        tap();
        // With the messenger not installed, a tap shows the toast and starts nothing.
        assertEquals(app.getString(R.string.whats_app_not_install), ShadowToast.getTextOfLatestToast());
        assertFalse(launched());

        installMessenger();
        // A purchased subscription is owned before a fresh start, so the new screen finds VIP and
        // the tap launches at once.
        BillingStandIn.own(BillingClient.ProductType.SUBS, "preminum_1_month", Purchase.PurchaseState.PURCHASED);
        controller.destroy();
        start();
        assertTrue(AdPayManager.getInstance().hasVipAccess());
        tap();
        assertTrue(launched());
    }

    @Test
    public void withoutAVideoThePaywallOpensAndItsCancelShowsTheForcedThenTheRewardedInterstitial() throws Exception {
        installMessenger();
        MainActivity activity = start();
        tap();
        assertFalse(launched());
        Object paywall = activity.getSupportFragmentManager().findFragmentByTag("PayDialog");
        assertNotNull(paywall);

        // The paywall's private buyListener is read through reflection, and its cancel is called
        // as the dialog's cancel would call it.
        Field field = paywall.getClass().getDeclaredField("buyListener");
        field.setAccessible(true);
        ((BuyListener) field.get(paywall)).onBuyCancelled();
        idle();
        // Right after the cancel, the forced interstitial has been shown and the rewarded one has
        // not.
        assertTrue(AdShowTimeManager.getInstance().getInsertPageTime() > 0);
        assertEquals(0, AdShowTimeManager.getInstance().getInsertVideoTime());
        // One second later the rewarded interstitial has been shown too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AdShowTimeManager.getInstance().getInsertVideoTime() > 0);
    }

    @Test
    public void everyThirdTapShowsTheAppOpenAdAndLaunchesAfterItCloses() {
        installMessenger();
        // Video ads on and an app-open unit set, so a video is ready when the screen starts.
        AdPayManager.getInstance().getConfig().videoEnabled = true;
        AdPayManager.getInstance().getConfig().openScreenAdId = "open-unit";
        start();
        assertTrue(AdPayManager.getInstance().isVideoAdReady());

        tap();
        assertTrue(launched());
        tap();
        assertTrue(launched());
        // The third tap shows the app-open ad instead of launching, and records its time.
        tap();
        assertFalse(launched());
        assertTrue(AdShowTimeManager.getInstance().getOpenScreenTime() > 0);
        // The ad has closed; the main screen resumes under it.
        controller.pause().resume();
        assertTrue(launched());
        // Exactly one launch is made for that tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
