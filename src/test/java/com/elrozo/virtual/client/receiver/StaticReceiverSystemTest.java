/*
 * Tests how StaticReceiverSystem relays a broadcast from its registered static receiver to a guest
 * package in the virtual space. Each test first resets fields on VClient and on the receiver
 * system, then installs and launches the guest. It sends a broadcast built from the guest
 * receiver's action, and send waits until the static receiver holds a new pending result and
 * returns that result's future. The future completes in one of three ways: when the guest reports
 * back, once the clock is advanced 8.5 seconds without a report, or at once when the broadcast
 * names another package or user.
 */
package com.elrozo.virtual.client.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.elrozo.virtual.HostPackages;
import com.elrozo.virtual.client.VClient;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.ipc.VActivityManager;
import com.elrozo.virtual.helper.utils.ComponentUtils;
import com.elrozo.virtual.remote.BroadcastIntentData;
import com.elrozo.virtual.remote.VAppInstallerParams;
import com.welnovo.beautymaster.AppSettingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StaticReceiverSystemTest {
    private static final String GUEST = "com.example.receiving";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityInfo receiver;

    /**
     * Nulls an instance field declared on the object's own class; getDeclaredField does not look
     * in superclasses.
     */
    private static void clear(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    @Before
    public void launchGuest() throws Exception {
        // Each test is a new process to the virtual space: no guest bound, nothing attached.
        clear(VClient.get(), "currentPackage");
        clear(StaticReceiverSystem.getInstance(), "appInfo");
        // The guest's first receiver; its component action addresses every broadcast the tests
        // send.
        receiver = HostPackages.add(GUEST, 0).receivers[0];
        VirtualCore.get().startup(app, new AppSettingConfig());
        VirtualCore.get().installPackage(Uri.parse("package:" + GUEST), new VAppInstallerParams(0));
        // The launch must succeed before any broadcast is sent.
        assertTrue(VActivityManager.get().launchApp(0, GUEST));
    }

    private Intent broadcast() {
        return new Intent(ComponentUtils.getComponentAction(receiver)).addCategory("__VA__|_static_receiver_");
    }

    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, then checks once more so the final
        // state decides the result.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Sends the broadcast and gives the future of its result once the static receiver took it. */
    private Future<?> send(Intent broadcast) throws Exception {
        // Takes the first registered receiver as the static one, so it must be the first receiver
        // registered on the application.
        BroadcastReceiver staticReceiver = shadowOf(app).getRegisteredReceivers().get(0).getBroadcastReceiver();
        // Kept so that a new delivery can be told apart from an older pending result.
        BroadcastReceiver.PendingResult before = shadowOf(staticReceiver).getOriginalPendingResult();
        app.sendBroadcast(broadcast);
        // Delivery is asynchronous, so the test waits until the receiver holds a different pending
        // result.
        assertTrue(waitUntil(() -> shadowOf(staticReceiver).getOriginalPendingResult() != before));
        ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(staticReceiver).getOriginalPendingResult());
        return result.getFuture();
    }

    private boolean sentToGuest() {
        // The guest component that a broadcast dispatched to the guest carries.
        ComponentName guest = new ComponentName(GUEST, GUEST + ".Receiver");
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (guest.equals(sent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dispatchesToTheGuestAndFinishesWhenItReportsBack() throws Exception {
        Future<?> finished = send(broadcast());
        assertTrue(waitUntil(this::sentToGuest));
        // Dispatch alone does not finish the broadcast; it stays open until the guest reports.
        assertFalse(finished.isDone());

        // The guest's report reaches the main thread once its receiver is done.
        assertTrue(waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return finished.isDone();
        }));
    }

    @Test
    public void finishesAfterTheTimeoutWhenTheGuestDoesNotReportBack() throws Exception {
        Future<?> finished = send(broadcast());
        assertTrue(waitUntil(this::sentToGuest));

        // Moves the clock past the wait so the timeout finishes the broadcast; get throws if the
        // broadcast has not finished within 5 seconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(8500));
        finished.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void finishesAtOnceABroadcastForAnotherPackageOrUser() throws Exception {
        Intent inner = new Intent("com.example.PING");
        // The wrapped intent targets another package, so it is finished without being dispatched.
        send(broadcast().putExtra(BroadcastIntentData.EXTRA_INTENT, inner)
                .putExtra(BroadcastIntentData.EXTRA_TARGET_PACKAGE, "com.example.other"))
                .get(5, TimeUnit.SECONDS);
        // Right package but user 5, not the launched user 0; this one is also finished at once.
        send(broadcast().putExtra(BroadcastIntentData.EXTRA_INTENT, inner)
                .putExtra(BroadcastIntentData.EXTRA_TARGET_PACKAGE, GUEST)
                .putExtra(BroadcastIntentData.EXTRA_USER_ID, 5))
                .get(5, TimeUnit.SECONDS);
        // Neither broadcast reached the guest.
        assertFalse(sentToGuest());
    }
}
