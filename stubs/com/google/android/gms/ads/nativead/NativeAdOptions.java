package com.google.android.gms.ads.nativead;

/** Stand-in for the Google Mobile Ads SDK's native ad options (see com.google.android.gms.ads.AdsStandIn); it carries nothing. */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
