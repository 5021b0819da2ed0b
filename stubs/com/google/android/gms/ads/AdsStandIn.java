package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here; see README "Stand-ins"): the shared
 * behaviour of the stand-in ad classes and the switches a test may set. A load answers on the main
 * looper with an ad, or with a LoadAdError when the ad unit id is empty or a test set failLoads.
 * Showing an ad reports showed, its paid value, the reward (rewarded ads only) and dismissed, in
 * that order, on the main looper; an ad shows once.
 */
public final class AdsStandIn {
    /** Set by a test to make every following load fail. */
    public static boolean failLoads = false;
    /** The value each shown ad reports through its OnPaidEventListener; a test may change it. */
    public static AdValue impressionValue = new AdValue("USD", 0);

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdsStandIn() {
    }

    public static <T> void answerLoad(String adUnitId, AdLoadCallback<T> callback, T ad) {
        // Loads answer on the main looper with the caller's ad and request nothing; the real SDK
        // fetches the ad over the network.
        MAIN.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty."));
            } else if (failLoads) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad to show."));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    /** Base of the stand-in full-screen ads (interstitial, rewarded, rewarded interstitial, app-open). */
    public abstract static class FullScreenAd {
        private final String adUnitId;
        private FullScreenContentCallback contentCallback;
        private OnPaidEventListener paidEventListener;
        private boolean shown;

        protected FullScreenAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.contentCallback = callback;
        }

        public void setOnPaidEventListener(OnPaidEventListener listener) {
            this.paidEventListener = listener;
        }

        protected void showFullScreen(Activity activity, OnUserEarnedRewardListener rewardListener) {
            final boolean again = shown;
            shown = true;
            MAIN.post(() -> {
                FullScreenContentCallback callback = contentCallback;
                if (again || activity == null) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(AdError.ERROR_CODE_AD_REUSED,
                                again ? "The ad has already been shown." : "No activity to show the ad in."));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (paidEventListener != null) {
                    paidEventListener.onPaidEvent(impressionValue);
                }
                if (rewardListener != null) {
                    // Always one reward of type "reward" here; the real SDK gives the ad unit's
                    // set amount and type.
                    rewardListener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return 1;
                        }

                        @Override
                        public String getType() {
                            return "reward";
                        }
                    });
                }
                // Dismissal follows at once, as nothing is put on screen; the real SDK reports it
                // when the user closes the ad.
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            });
        }
    }
}
