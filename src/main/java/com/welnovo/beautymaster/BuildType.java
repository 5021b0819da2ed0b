package com.welnovo.beautymaster;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The app's build type, read from the installed app: debug when it is debuggable, else release.
 * The application is taken from the process (ActivityThread) because callers such as
 * AdConfigUtil.buildAdConfig() run before anything else holds it.
 */
public class BuildType {

    public static boolean isDebug() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static boolean isRelease() {
        return !isDebug();
    }
}
