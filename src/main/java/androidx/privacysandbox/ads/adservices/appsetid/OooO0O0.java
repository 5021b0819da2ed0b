/*
 * Declares a final class with no declared members, so it cannot be subclassed.
 */
package androidx.privacysandbox.ads.adservices.appsetid;

public final class OooO0O0 {}
