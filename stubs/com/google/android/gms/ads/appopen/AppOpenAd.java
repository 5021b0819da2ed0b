package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;

/** Stand-in for the Google Mobile Ads SDK's app-open ad (see com.google.android.gms.ads.AdsStandIn). */
public class AppOpenAd extends AdsStandIn.FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The orientation and request go unread here; the real SDK sends them with the request.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        AdsStandIn.answerLoad(adUnitId, callback, new AppOpenAd(adUnitId));
    }

    public void show(Activity activity) {
        showFullScreen(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
