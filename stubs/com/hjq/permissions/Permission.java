package com.hjq.permissions;

import android.Manifest;

/**
 * Stand-in for the XXPermissions library's permission names (the library is not served here; see
 * README "Stand-ins"). Only the names the project uses.
 */
public final class Permission {
    public static final String CAMERA = Manifest.permission.CAMERA;

    private Permission() {
    }
}
