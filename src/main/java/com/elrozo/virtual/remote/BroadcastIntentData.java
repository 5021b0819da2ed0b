/*
 * Reads a wrapped broadcast back into its parts. The constructor fills the fields from the extras
 * under the keys below.
 */
package com.elrozo.virtual.remote;

import android.content.Intent;

/**
 * A broadcast the virtual space sends for a guest carries the guest's intent, the package it is
 * meant for and the user, as extras under these keys.
 */
public class BroadcastIntentData {

    public static final String EXTRA_INTENT = "_VA_|_intent_";
    public static final String EXTRA_TARGET_PACKAGE = "_VA_|_target_package_";
    public static final String EXTRA_USER_ID = "_VA_|_user_id_";

    /**
     * Null when the broadcast carries no intent.
     */
    public Intent intent;
    public String targetPackage;
    /**
     * -1 means any user.
     */
    public int userId;

    public BroadcastIntentData(Intent broadcast) {
        // A missing extra leaves a null intent and a null targetPackage, and the user id falls
        // back to -1, so callers must check before using them.
        intent = broadcast.getParcelableExtra(EXTRA_INTENT);
        targetPackage = broadcast.getStringExtra(EXTRA_TARGET_PACKAGE);
        userId = broadcast.getIntExtra(EXTRA_USER_ID, -1);
    }
}
