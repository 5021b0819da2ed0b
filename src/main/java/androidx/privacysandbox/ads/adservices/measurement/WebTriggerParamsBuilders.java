/*
 * Builds the platform WebTriggerParams builder, whose constructor takes the registration Uri, so
 * the Uri must be known before any other setting.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

public final class WebTriggerParamsBuilders {
  /**
   * Hands the registration Uri unchanged to the platform builder; returns a new builder each call.
   */
  public static android.adservices.measurement.WebTriggerParams.Builder newBuilder(Uri registrationUri) {
    return new android.adservices.measurement.WebTriggerParams.Builder(registrationUri);
  }
}
