package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the XXPermissions library's result callback (see README "Stand-ins"). onGranted gets
 * the granted permissions and whether all were granted; onDenied gets the denied ones and whether
 * the system will no longer ask for them.
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    /**
     * Abstract here, unlike the library's empty default method.
     */
    void onDenied(List<String> permissions, boolean never);
}
