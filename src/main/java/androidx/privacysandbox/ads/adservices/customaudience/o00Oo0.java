package androidx.privacysandbox.ads.adservices.customaudience;

public final class o00Oo0 {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static android.adservices.customaudience.TrustedBiddingData.Builder OooO00o() {
    return new android.adservices.customaudience.TrustedBiddingData.Builder();
  }
}
