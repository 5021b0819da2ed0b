package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;

/** Stand-in for the Google Mobile Ads SDK's interstitial ad (see com.google.android.gms.ads.AdsStandIn). */
public class InterstitialAd extends AdsStandIn.FullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdsStandIn.answerLoad(adUnitId, callback, new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) {
        showFullScreen(activity, null);
    }
}
