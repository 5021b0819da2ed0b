/*
 * Static checks of the build type.
 */
package com.welnovo.beautymaster;

import android.content.pm.ApplicationInfo;

/**
 * The app's build type, read from the installed app: debug when it is debuggable, else release.
 */
public class BuildType {

    public static boolean isDebug() {
        MainApp app = MainApp.getInstance();
        // Returns false until MainApp.onCreate has stored the instance, so isRelease is true
        // during that time.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRelease() {
        return !isDebug();
    }
}
