package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdRequest (see AdsStandIn); it carries nothing. */
public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
