package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

public final class oo0o0Oo {
  /**
   * Hands the registration Uri unchanged to the platform builder; returns a new builder each call.
   */
  public static android.adservices.measurement.WebTriggerParams.Builder OooO00o(Uri registrationUri) {
    return new android.adservices.measurement.WebTriggerParams.Builder(registrationUri);
  }
}
