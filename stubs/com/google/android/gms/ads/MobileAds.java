package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for the Google Mobile Ads SDK's entry point (see AdsStandIn): initializing completes on the main looper. */
public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Gives an empty status; the real one lists each adapter's state.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdsStandIn.MAIN.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
