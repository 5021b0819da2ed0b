/*
 * Builds the platform WebTriggerRegistrationRequest builder from its two required values, the list
 * of trigger params and the destination Uri. Both values go to the constructor, so they must be
 * ready before the builder exists.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

import java.util.List;

public final class WebTriggerRegistrationRequestBuilders {
  /**
   * Passes the trigger params list and destination Uri straight through, same order, new builder
   * each call.
   */
  public static android.adservices.measurement.WebTriggerRegistrationRequest.Builder newBuilder(
      List triggerParams, Uri destination) {
    return new android.adservices.measurement.WebTriggerRegistrationRequest.Builder(
        triggerParams, destination);
  }
}
