/*
 * Hands callers a new platform AdData builder from one static factory; the class keeps no state of
 * its own.
 */
package androidx.privacysandbox.ads.adservices.customaudience;

import android.adservices.common.AdData;

public final class AdDataBuilders {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static AdData.Builder newBuilder() {
    return new AdData.Builder();
  }
}
