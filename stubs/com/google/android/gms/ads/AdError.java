package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdError (see AdsStandIn). */
public class AdError {
    public static final int ERROR_CODE_AD_REUSED = 1;
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
