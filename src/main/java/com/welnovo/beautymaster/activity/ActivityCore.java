/*
 * Reflection helper that clears the orientation an activity has requested.
 */
package com.welnovo.beautymaster.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.lang.reflect.Field;

public class ActivityCore {
    /**
     * Android 8.0 throws "Only fullscreen opaque activities can request orientation" when a
     * translucent activity has a fixed orientation; clearing the orientation before onCreate
     * avoids it.
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            // mActivityInfo is a private framework field; if it is absent or blocked on a release,
            // the exception is caught and false tells the caller that nothing changed.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            // Changes the activity's own ActivityInfo object, not the manifest entry.
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
