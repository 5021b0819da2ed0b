package com.fenriro.sdk.manager;

import android.content.Context;

/**
 * Stand-in for the face-AR SDK's entry point (see README "Stand-ins"). The real one checks the
 * client token and loads the SDK's resources; this one has nothing to load and checks nothing.
 */
public final class FenriroSdkManager {
    private FenriroSdkManager() {
    }

    public static void initialize(Context context, String clientToken) {
    }
}
