package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/** Stand-in for the Google Mobile Ads SDK's native ad loader (see AdsStandIn): each loadAd answers with a new ad. */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        AdsStandIn.answerLoad(adUnitId, new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(loadAdError);
                }
            }
        }, new NativeAd());
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped here; the real builder applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
