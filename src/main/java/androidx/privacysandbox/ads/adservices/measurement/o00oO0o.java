/*
 * Declares a final class whose single static method takes no arguments and has an empty body.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class o00oO0o {
  public static void OooO00o() {}
}
