/*
 * Builds component names and per-component broadcast actions from package info, and tests for
 * system apps.
 */
package com.elrozo.virtual.helper.utils;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;

public class ComponentUtils {

    /**
     * An action private to one component, by which a broadcast reaches that component alone.
     */
    public static String getComponentAction(ActivityInfo info) {
        return getComponentAction(toComponentName(info));
    }

    public static String getComponentAction(ComponentName component) {
        // Package "com.example.app" and class "com.example.app.Receiver" give
        // "_VA_com.example.app_com.example.app.Receiver". The action is only as unique as the
        // package and class pair.
        return "_VA_" + component.getPackageName() + "_" + component.getClassName();
    }

    public static ComponentName toComponentName(ActivityInfo info) {
        return new ComponentName(info.packageName, info.name);
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // A null info counts as not a system app, so callers need not check for null first.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
