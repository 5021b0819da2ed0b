package androidx.privacysandbox.ads.adservices.measurement;

public final class o0OO00O {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static android.adservices.measurement.DeletionRequest.Builder OooO00o() {
    return new android.adservices.measurement.DeletionRequest.Builder();
  }
}
