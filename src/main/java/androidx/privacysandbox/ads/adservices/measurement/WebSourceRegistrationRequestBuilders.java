/*
 * Builds the platform WebSourceRegistrationRequest builder from its two required values, the list
 * of source params and the top-origin Uri. Both values go to the constructor, so they must be
 * ready before the builder exists.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

import java.util.List;

public final class WebSourceRegistrationRequestBuilders {
  /**
   * Passes the source params list and top-origin Uri straight through, same order, new builder
   * each call.
   */
  public static android.adservices.measurement.WebSourceRegistrationRequest.Builder newBuilder(
      List sourceParams, Uri topOriginUri) {
    return new android.adservices.measurement.WebSourceRegistrationRequest.Builder(
        sourceParams, topOriginUri);
  }
}
