/*
 * Drives the paywall dialog that showPackageDialog adds under the tag "PayDialog". Each test
 * inits, opens the dialog, clicks its tiles or buttons, then checks which BuyListener callbacks
 * were logged in calls, whether the dialog is still attached, and the VIP and free-use state.
 * Video cases wait with idleUntil because the reward or cancel arrives through background work.
 */
package com.pay.ad.manager;

import static com.pay.ad.manager.PayTests.allAds;
import static com.pay.ad.manager.PayTests.freshInit;
import static com.pay.ad.manager.PayTests.idle;
import static com.pay.ad.manager.PayTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdsStandIn;
import com.pay.ad.manager.ad.AdManagerVideo;
import com.pay.ad.manager.ad.BuyListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    /**
     * Copy-on-write, because callbacks from other threads may add entries while idleUntil's
     * condition reads the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Each callback is logged as one string, so a test can compare the whole sequence with
     * List.of.
     */
    private final BuyListener listener = new BuyListener() {
        @Override
        public void onBuyStarted() {
            calls.add("started");
        }

        @Override
        public void onBuyFinished(boolean success) {
            calls.add("finished " + success);
        }

        @Override
        public void onBuyCancelled() {
            calls.add("cancelled");
        }

        @Override
        public void onBuyFailed() {
            calls.add("failed");
        }
    };
    private FragmentActivity activity;

    @Before
    public void setUp() {
        PayTests.resetStandIns();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View showPaywall() {
        AdPayManager.getInstance().showPackageDialog(activity, listener, true);
        idle();
        // Throws ClassCastException or NullPointerException if the tag does not find a
        // DialogFragment with a view.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayDialog");
        View view = dialog.requireView();
        // Exact width of 1080 and height up to 1920; laying out at the measured height makes the
        // RecyclerView create and bind its tile views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    private boolean paywallShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("PayDialog") != null;
    }

    private static String tileText(RecyclerView tiles, int index, int id) {
        // Child index matches adapter position only while every tile fits on screen, which the
        // child count check confirms.
        return ((TextView) tiles.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void tilesFollowTheProductsAndBuyingEndsCancelled() throws Exception {
        freshInit(allAds());
        View view = showPaywall();

        RecyclerView tiles = view.findViewById(R.id.listview);
        assertEquals(3, tiles.getAdapter().getItemCount());
        // Three children mean all three tiles were laid out, so index 2 is the third product.
        assertEquals(3, tiles.getChildCount());
        assertEquals("Preminum", tileText(tiles, 0, R.id.item_buy_title));
        assertEquals("1 month", tileText(tiles, 0, R.id.item_buy_time));
        assertEquals("1 year", tileText(tiles, 2, R.id.item_buy_time));
        // Currency and amount are joined across two lines.
        assertEquals("USD$\n0.0", tileText(tiles, 2, R.id.tv_price));

        // With nothing owned, paying produces no callback, leaves the dialog open and VIP off.
        view.findViewById(R.id.bg_btn_pay).performClick();
        idle();

        assertTrue(calls.isEmpty());
        assertTrue(paywallShown());
        assertFalse(AdPayManager.getInstance().hasVipAccess());
    }

    @Test
    public void buyingAnOwnedTileMakesVipAndCloses() throws Exception {
        freshInit(allAds());
        BillingStandIn.own(BillingClient.ProductType.SUBS, "preminum_1_month", Purchase.PurchaseState.PURCHASED);
        View view = showPaywall();
        RecyclerView tiles = view.findViewById(R.id.listview);

        // Clicking the first tile selects the owned monthly product before pay is pressed.
        tiles.getChildAt(0).performClick();
        view.findViewById(R.id.bg_btn_pay).performClick();
        idle();

        // Only "started" is logged; no finished callback comes before the dialog closes.
        assertEquals(List.of("started"), calls);
        assertTrue(AdPayManager.getInstance().hasVipAccess());
        assertFalse(paywallShown());
    }

    @Test
    public void closingReportsBuyFailed() throws Exception {
        freshInit(allAds());
        showPaywall().findViewById(R.id.btn_close).performClick();
        idle();

        assertEquals(List.of("failed"), calls);
        assertFalse(paywallShown());
    }

    @Test
    public void watchingTheVideoToItsRewardFinishesTheBuy() throws Exception {
        AdConfigInfo config = allAds();
        config.freeWithAdsEnabled = true;
        freshInit(config);

        showPaywall().findViewById(R.id.bg_btn_watch_video).performClick();
        // Waits up to 5 s for the reward to be delivered through background work.
        idleUntil(() -> !calls.isEmpty(), 5000);

        assertEquals(List.of("finished true"), calls);
        assertFalse(paywallShown());
        // The reward flag is cleared once the buy finishes, and the video is loaded again for the
        // next show.
        assertFalse(com.welnovo.beautymaster.ad.AdUtil.isRewardDue());
        assertTrue(AdPayManager.getInstance().isVideoAdReady());
    }

    @Test
    public void videoThatNeverLoadsCancelsTheBuyAndStartsFreeUse() throws Exception {
        AdsStandIn.failLoads = true;
        freshInit(allAds());

        showPaywall().findViewById(R.id.bg_btn_watch_video).performClick();
        // The longer wait leaves room for the load to fail before the cancel arrives.
        idleUntil(() -> !calls.isEmpty(), 15000);

        assertEquals(List.of("cancelled"), calls);
        assertFalse(paywallShown());
        // Free use starts even though the buy was cancelled.
        assertTrue(AdManagerVideo.getInstance().isFreeUseActive());
    }

    @Test
    public void aRewardGivesFreeUseForTheShowInterval() throws Exception {
        AdConfigInfo config = allAds();
        // Free use lasts 60,000 ms after a reward.
        config.showInterval = 60_000;
        freshInit(config);
        AdPayManager.getInstance().setFreeUseListener(() -> calls.add("free use ended"));

        showPaywall().findViewById(R.id.bg_btn_watch_video).performClick();
        idleUntil(() -> !paywallShown(), 5000);
        assertTrue(AdManagerVideo.getInstance().isFreeUseActive());

        // Advancing the looper clock by the full interval runs the task that ends free use, and
        // the listener fires exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60_000));
        assertFalse(AdManagerVideo.getInstance().isFreeUseActive());
        assertEquals(List.of("free use ended"), calls);
    }
}
