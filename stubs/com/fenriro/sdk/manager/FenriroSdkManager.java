package com.fenriro.sdk.manager;

import android.content.Context;

/**
 * Stand-in for the face-AR SDK's entry point (see README "Stand-ins"). The real one checks the
 * client token, the SDK's licence, and loads the SDK's resources; this one has nothing to load and
 * cannot check a token, so the licence check stays in force: it takes no client token as valid, the
 * SDK stays unlicensed and EffectPlayer.create answers null. Tests begin behind the check with their
 * own call to acceptClientToken.
 */
public final class FenriroSdkManager {
    /** The application in which a test's own acceptClientToken call lets initialize take the token. */
    private static Context acceptedIn;
    private static boolean licensed;

    private FenriroSdkManager() {
    }

    public static void initialize(Context context, String clientToken) {
        licensed = acceptedIn != null && acceptedIn == context.getApplicationContext();
    }

    /** True once initialize has taken a client token as valid; EffectPlayer.create reads it. */
    public static boolean isLicensed() {
        return licensed;
    }

    /**
     * Called by a test only, like BillingStandIn.own: in the test's application, initialize then
     * takes the client token it is given as valid, so the test begins behind the licence check. No
     * class of the app or of stubs/ calls it.
     */
    public static void acceptClientToken(Context application) {
        acceptedIn = application.getApplicationContext();
    }
}
