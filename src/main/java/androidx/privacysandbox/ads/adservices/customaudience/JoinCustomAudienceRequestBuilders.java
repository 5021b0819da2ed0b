/*
 * One static factory that returns a new platform JoinCustomAudienceRequest builder on each call,
 * so callers never share a half-built request between them.
 */
package androidx.privacysandbox.ads.adservices.customaudience;

public final class JoinCustomAudienceRequestBuilders {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static android.adservices.customaudience.JoinCustomAudienceRequest.Builder newBuilder() {
    return new android.adservices.customaudience.JoinCustomAudienceRequest.Builder();
  }
}
