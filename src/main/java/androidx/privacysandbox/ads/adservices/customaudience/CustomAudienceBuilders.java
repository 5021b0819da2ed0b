/*
 * Hands out a new platform CustomAudience builder on each call from one static factory, so no two
 * callers ever share builder state.
 */
package androidx.privacysandbox.ads.adservices.customaudience;

public final class CustomAudienceBuilders {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static android.adservices.customaudience.CustomAudience.Builder newBuilder() {
    return new android.adservices.customaudience.CustomAudience.Builder();
  }
}
