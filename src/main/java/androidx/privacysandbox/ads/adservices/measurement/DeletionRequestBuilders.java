/*
 * One static factory that returns a new platform measurement DeletionRequest builder on each call;
 * it keeps no state.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class DeletionRequestBuilders {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static android.adservices.measurement.DeletionRequest.Builder newBuilder() {
    return new android.adservices.measurement.DeletionRequest.Builder();
  }
}
