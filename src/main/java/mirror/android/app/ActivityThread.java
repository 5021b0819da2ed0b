/*
 * Exposes the framework ActivityThread class and its static getPackageManager() through the
 * reflection wrappers; if the class is absent, calling it returns null.
 */
package mirror.android.app;

import android.content.pm.IPackageManager;

import mirror.RefClass;
import mirror.RefStaticMethod;

/**
 * Reflection holder for android.app.ActivityThread.
 */
public class ActivityThread {

    public static final Class<?> TYPE = RefClass.load("android.app.ActivityThread");

    /**
     * The host's package manager service.
     */
    public static final RefStaticMethod<IPackageManager> getPackageManager =
            new RefStaticMethod<>(TYPE, "getPackageManager");
}
