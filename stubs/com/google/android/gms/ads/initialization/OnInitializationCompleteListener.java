package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK's initialization listener (see com.google.android.gms.ads.AdsStandIn). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
