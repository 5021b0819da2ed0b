package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's LoadAdError (see AdsStandIn). */
public class LoadAdError extends AdError {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
