/*
 * Registers a native-ad listener that binds each loaded ad into the activity's template view and
 * wires an optional remove-ad button to a purchase dialog, then asks the ad manager to refresh.
 * The purchase callbacks decide what follows. Starting a purchase tears down the native ad and
 * clears the listener. Cancelling shows an interstitial and, one second later, an interstitial
 * video. Failing shows an interstitial only when AdUtil reports one is due, retrying when it is
 * not ready.
 */
package com.welnovo.beautymaster.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.ad.AdManagerInsertPage;
import com.pay.ad.manager.ad.BuyListener;
import com.pay.ad.manager.ad.NativeAdListener;
import com.pay.ad.manager.util.ThreadUtil;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.ad.AdUtil;

public class NativeAdUtil {
    // Tries to show the interstitial, retrying twice at 3 s intervals if it is not ready yet
    private static void showInsertPageWithRetries(final Activity activity, final boolean isFirst) {
        // show returns false when the interstitial could not be displayed, which schedules the
        // first retry 3000 ms later on the main thread.
        boolean hasShow = AdManagerInsertPage.getInstance().show(activity, isFirst);
        if (!hasShow) {
            ThreadUtil.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    boolean hasShow = AdManagerInsertPage.getInstance().show(activity, isFirst);
                    // The result of the third attempt is ignored, so there are at most three
                    // attempts, spread over about 6 seconds.
                    if (!hasShow) {
                        ThreadUtil.postDelayedOnMain(new Runnable() {
                            @Override
                            public void run() {
                                AdManagerInsertPage.getInstance().show(activity, isFirst);
                            }
                        }, 3000);
                    }
                }
            }, 3000);
        }
    }


    /**
     * The activity's layout must already contain my_template, because the callback looks views up
     * by id. If the template is absent, the null view throws inside the try and the error is only
     * printed.
     */
    public static void loadNativeAd(final AppCompatActivity activity) {
        AdPayManager.getInstance().setNativeAdListener(new NativeAdListener() {
            @Override
            public void onNativeAdFailedToLoad(LoadAdError error) {
                Log.e("11111", "onAdFailedToLoad...");
            }

            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Catching Throwable keeps a binding error inside the ad callback from crashing
                // the activity.
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
                    NativeTemplateStyle styles = new NativeTemplateStyle
                            .Builder()
                            .withMainBackgroundColor(colorDrawable)
                            .build();
                    TemplateView template = activity.findViewById(R.id.my_template);
                    template.setStyles(styles);
                    template.setNativeAd(ad);
                    template.setVisibility(View.VISIBLE);
                    AppCompatTextView removeAd = activity.findViewById(R.id.tv_remove_ad);
                    // The remove-ad button is optional. Without it the ad is still shown, but
                    // there is no purchase entry point.
                    if (removeAd != null) {
                        removeAd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdPayManager.getInstance().showPackageDialog(activity, new BuyListener() {
                                    @Override
                                    public void onBuyStarted() {
                                        try {
                                            // The views are looked up again when the purchase
                                            // starts. The ad is destroyed and both views are
                                            // hidden as soon as a purchase begins, and clearing
                                            // the listener detaches this callback from the ad
                                            // manager.
                                            TemplateView template = activity.findViewById(R.id.my_template);
                                            AppCompatTextView removeAd = activity.findViewById(R.id.tv_remove_ad);
                                            template.destroyNativeAd();
                                            template.setVisibility(View.GONE);
                                            removeAd.setVisibility(View.GONE);

                                            AdPayManager.getInstance().setNativeAdListener(null);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onBuyFinished(boolean b) {

                                    }

                                    @Override
                                    public void onBuyCancelled() {
                                        // Cancelling shows the interstitial right away. It then
                                        // queues the interstitial video 1000 ms later through the
                                        // app's own ThreadUtil, which is a different class from
                                        // the ad library's ThreadUtil used for the retries.
                                        AdPayManager.getInstance().showInsertPage(activity, true);
                                        com.welnovo.beautymaster.util.ThreadUtil.runDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdPayManager.getInstance().showInsertVideo(activity, null);
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onBuyFailed() {
                                        // Failure goes through the due check, whereas cancellation
                                        // shows an interstitial unconditionally.
                                        showInsertPageIfEnabled(activity);
                                    }
                                }
                                        , true);
                            }
                        });
                        // The button is made visible only after its click handler is set and an ad
                        // has been bound.
                        removeAd.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
        // The listener is registered before this call so the ad produced by the refresh has a
        // callback to reach.
        AdPayManager.getInstance().refreshNativeAd(true);
    }


    private static void showInsertPageIfEnabled(Activity activity) {
        // When no interstitial is due, nothing is shown and no retries are scheduled.
        if (!AdUtil.isInterstitialDue()) {
            return;
        }
        showInsertPageWithRetries(activity, true);
    }
}
