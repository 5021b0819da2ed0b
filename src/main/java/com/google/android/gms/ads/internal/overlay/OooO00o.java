/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.google.android.gms.ads.internal.overlay;

public final class OooO00o {

}
