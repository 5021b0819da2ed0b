/*
 * Single entry point that fills the shared Util paths and then starts file logging and crash
 * handling. The order matters because both read Util.rootPath or Util.packageName, which stay null
 * until this runs. The object from getInstance holds no state, and init is static.
 */
package com.welnovo.beautymaster.log;

import android.content.Context;
import android.os.Environment;

public class LogSDK {
    private static LogSDK instance;

    private LogSDK() {
    }

    public static LogSDK getInstance() {
        if (instance == null) {
            instance = new LogSDK();
        }
        return instance;
    }

    public static void init(Context context) {
        Util.packageName = context.getPackageName();
        Util.rootPath = Environment.getExternalStorageDirectory() + "/" + Util.packageName + "/";
        AppHelper.createDir(Util.rootPath);
        LogToFile.init(context);
        CrashHandler.getInstance().init(context);
    }
}
