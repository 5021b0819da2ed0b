package com.welnovo.beautymaster.activity;

import static com.welnovo.beautymaster.AppTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrozo.virtual.HostPackages;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.VAppInstallerParams;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.ad.BuyListener;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.pay.ad.manager.manager.VipManager;
import com.welnovo.beautymaster.AppTests;
import com.welnovo.beautymaster.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its native ad, and the messenger launch from its button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String MESSENGER = "com.whatsapp";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTests.forgetHeldAds();
        // The tap count lives as long as the process; each test is a new start.
        for (String name : new String[]{"tapCount", "launchPending"}) {
            Field field = StartWhatsApp.class.getDeclaredField(name);
            field.setAccessible(true);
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
        VirtualCore.get().installPackage(Uri.parse("package:" + MESSENGER), new VAppInstallerParams(2));
    }

    private void tap() {
        controller.get().findViewById(R.id.btn_start_whatsapp).performClick();
        idle();
    }

    /** True when the messenger's launcher activity was started since the last call. */
    private boolean launched() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent != null && intent.getComponent().getPackageName().equals(MESSENGER);
    }

    @Test
    public void nativeAdShowsAndItsRemoveAdButtonOpensThePaywall() {
        MainActivity activity = start();
        View template = activity.findViewById(R.id.my_template);
        View removeAd = activity.findViewById(R.id.tv_remove_ad);
        assertEquals(View.VISIBLE, template.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) template).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, removeAd.getVisibility());

        removeAd.performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PayDialog"));
    }

    @Test
    public void notInstalledGivesTheToastAndVipLaunchesAtOnce() {
        start();
        tap();
        assertEquals(app.getString(R.string.whats_app_not_install), ShadowToast.getTextOfLatestToast());
        assertFalse(launched());

        installMessenger();
        VipManager.getInstance().setVip(true);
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

        Field field = paywall.getClass().getDeclaredField("buyListener");
        field.setAccessible(true);
        ((BuyListener) field.get(paywall)).onBuyCancelled();
        idle();
        assertTrue(AdShowTimeManager.getInstance().getInsertPageTime() > 0);
        assertEquals(0, AdShowTimeManager.getInstance().getInsertVideoTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AdShowTimeManager.getInstance().getInsertVideoTime() > 0);
    }

    @Test
    public void everyThirdTapShowsTheAppOpenAdAndLaunchesAfterItCloses() {
        installMessenger();
        AdPayManager.getInstance().getConfig().videoEnabled = true;
        AdPayManager.getInstance().getConfig().openScreenAdId = "open-unit";
        start();
        assertTrue(AdPayManager.getInstance().isVideoAdReady());

        tap();
        assertTrue(launched());
        tap();
        assertTrue(launched());
        tap();
        assertFalse(launched());
        assertTrue(AdShowTimeManager.getInstance().getAdTime() > 0);
        // The ad has closed; the main screen resumes under it.
        controller.pause().resume();
        assertTrue(launched());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
