/*
 * Receives a loaded native ad, or the LoadAdError when a native ad load fails.
 */
package com.pay.ad.manager.ad;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdListener {
    void onNativeAdLoaded(NativeAd ad);
    void onNativeAdFailedToLoad(LoadAdError loadAdError) ;
}
