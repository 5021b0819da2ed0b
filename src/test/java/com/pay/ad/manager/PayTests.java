/*
 * Helpers shared by AdPayManagerTest and PaywallTest. resetStandIns restores the static switches
 * of AdsStandIn and BillingStandIn, freshInit clears each singleton's static instance by
 * reflection and runs init again, and idle and idleUntil drain the main looper. Tests call
 * resetStandIns in their @Before, then freshInit, then act and drain.
 */
package com.pay.ad.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingStandIn;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdsStandIn;
import com.pay.ad.manager.ad.AdManagerInsertPage;
import com.pay.ad.manager.ad.AdManagerInsertVideo;
import com.pay.ad.manager.ad.AdManagerNative;
import com.pay.ad.manager.ad.AdManagerOpenScreen;
import com.pay.ad.manager.ad.AdManagerVideo;
import com.pay.ad.manager.fbase.DeviceUuidFactory;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the library's tests: the library's singletons outlive a Robolectric test. */
final class PayTests {
    private PayTests() {
    }

    /** Puts the stand-ins back to how they start: loads succeed, paid impressions are worth nothing, nothing is owned. */
    static void resetStandIns() {
        AdsStandIn.failLoads = false;
        AdsStandIn.impressionValue = new AdValue("USD", 0);
        BillingStandIn.clear();
    }

    /** Forgets the held ads, then runs init as the app's start does. */
    static void freshInit(AdConfigInfo config) throws Exception {
        // A device has an ANDROID_ID; Robolectric's starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2c8a9e0d4b7c13");
        // Each listed class must declare a field named exactly "instance", or getDeclaredField
        // throws; set(null, null) works only because these fields are static.
        for (Class<?> c : new Class<?>[]{AdPayManager.class, AdManagerInsertPage.class, AdManagerInsertVideo.class,
                AdManagerVideo.class, AdManagerOpenScreen.class, AdManagerNative.class, DeviceUuidFactory.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // getInstance builds a new manager here because its instance was just cleared.
        AdPayManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // Preload callbacks are posted to the main looper, so they are drained before a test
        // checks readiness.
        idle();
    }

    static AdConfigInfo allAds() {
        AdConfigInfo config = new AdConfigInfo();
        config.insertPageAdId = "page-unit";
        config.videoAdId = "video-unit";
        config.insertVideoAdId = "insert-video-unit";
        config.nativeAdId = "native-unit";
        config.openScreenAdId = "open-unit";
        return config;
    }

    static void idle() {
        // Runs every main-looper task due at the current clock time; later delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; work from background threads lands in between. */
    static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The wall-clock deadline bounds the loop: with 5000 ms and a 20 ms sleep, it makes about
        // 250 rounds at most.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The sleep gives background threads time to post their results to the main looper.
            Thread.sleep(20);
        }
        // One more drain catches anything posted after the last check, including when the loop
        // ends on its timeout.
        idle();
    }
}
