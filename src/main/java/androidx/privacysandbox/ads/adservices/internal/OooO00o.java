/*
 * Declares a final class with no declared members, so it cannot be subclassed.
 */
package androidx.privacysandbox.ads.adservices.internal;

public final class OooO00o {}
