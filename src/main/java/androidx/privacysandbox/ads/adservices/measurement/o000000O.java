/*
 * Declares a final class with no declared members, so it cannot be subclassed.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class o000000O {}
