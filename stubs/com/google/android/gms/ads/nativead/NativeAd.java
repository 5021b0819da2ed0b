package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad (see com.google.android.gms.ads.AdsStandIn):
 * a placeholder ad with a headline and no advertiser. The first time a TemplateView shows it, it
 * reports AdsStandIn.impressionValue to its OnPaidEventListener.
 */
public class NativeAd {
    private boolean destroyed;
    private boolean impressionRecorded;
    private OnPaidEventListener paidEventListener;

    /**
     * Always "Ad" until destroyed, then null; the real ad gives the headline from its ad response.
     */
    public String getHeadline() {
        return destroyed ? null : "Ad";
    }

    public String getAdvertiser() {
        return null;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    /** Called by the stand-in TemplateView when it shows this ad. */
    public void recordImpression() {
        if (!destroyed && !impressionRecorded && paidEventListener != null) {
            impressionRecorded = true;
            paidEventListener.onPaidEvent(AdsStandIn.impressionValue);
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
