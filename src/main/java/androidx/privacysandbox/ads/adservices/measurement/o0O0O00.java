/*
 * Declares a final class whose single static method takes no arguments and has an empty body.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class o0O0O00 {
  public static void OooO00o() {}
}
