package androidx.privacysandbox.ads.adservices.customaudience;

public final class o00oO0o {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static android.adservices.customaudience.CustomAudience.Builder OooO00o() {
    return new android.adservices.customaudience.CustomAudience.Builder();
  }
}
