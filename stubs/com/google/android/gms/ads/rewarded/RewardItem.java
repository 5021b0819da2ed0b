package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK's RewardItem (see com.google.android.gms.ads.AdsStandIn). */
public interface RewardItem {
    int getAmount();

    String getType();
}
