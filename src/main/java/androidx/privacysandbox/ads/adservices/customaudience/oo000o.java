package androidx.privacysandbox.ads.adservices.customaudience;

import android.adservices.common.AdData;

public final class oo000o {
  /**
   * Each call returns a new, unshared builder; this needs the platform android.adservices classes.
   */
  public static AdData.Builder OooO00o() {
    return new AdData.Builder();
  }
}
