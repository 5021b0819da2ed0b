/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it collects the app
 * version and the Build fields, shows a toast from a helper thread, and writes that data with the
 * stack trace to a per-day file in the crash directory. It then waits and kills the process. init
 * must run before any crash so that context and defaultHandler are set, and Util.packageName must
 * already be filled because the crash directory path is built from it.
 */
package com.welnovo.beautymaster.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * The handler that was installed before init. It gets the crash only when handleException
     * declines, which happens only for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Filled by collectDeviceInfo. Keys are reused, so a repeat call overwrites entries rather
     * than growing the map.
     */
    private Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Milliseconds that uncaughtException sleeps before killing the process, which gives the toast
     * thread time to show.
     */
    private int restartDelay = 3000;

    private CrashHandler() {
    }

    private String getCrashLogDir() {
        // With packageName "pkg" this yields the storage root plus "/pkg/CrashLog/". A null
        // packageName becomes the text "null" in the path.
        return Environment.getExternalStorageDirectory() + "/" + Util.packageName + LogPath.CRASH_DIR;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private boolean handleException(Throwable th) {
        if (th == null) {
            return false;
        }
        collectDeviceInfo(this.context);
        // Toast needs a Looper on its thread, so a new thread prepares one and then loops. loop
        // never returns, so this thread lives until the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(CrashHandler.this.context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        // Runs on the crashing thread and finishes before uncaughtException starts its delay.
        saveCrashInfo(th);
        return true;
    }

    private void saveCrashInfo(Throwable th) {
        StringBuffer deviceStringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : this.deviceInfo.entrySet()) {
            deviceStringBuffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        th.printStackTrace(printWriter);
        for (Throwable cause = th.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        deviceStringBuffer.append(stringWriter.toString());
        try {
            // The name is "crash-" plus the yyyy-MM-dd date plus ".log". The stream is not opened
            // in append mode, so a second crash on the same day replaces the earlier file. Any
            // failure while creating or writing the file is ignored.
            File file = AppHelper.createFile(getCrashLogDir() + DataHelper.buildFileName(LogPath.CRASH_PREFIX, LogPath.LOG_SUFFIX));
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(deviceStringBuffer.toString().getBytes());
            }
        } catch (Exception e) {
        }
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = packageInfo.versionCode + "";
                this.deviceInfo.put("versionName", versionName);
                this.deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reads each field of Build by reflection. get(null) throws for instance fields and
        // toString throws for null values; those fields are simply left out of the map.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                this.deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e2) {
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        AppHelper.createDir(getCrashLogDir());
        // Saved before replacing it so that uncaughtException can delegate to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        // handleException is true for any non-null throwable, so the saved handler is reached only
        // for a null throwable. Every other path ends the process with exit status 1.
        if (handleException(th) || this.defaultHandler == null) {
            try {
                Thread.sleep(this.restartDelay);
            } catch (InterruptedException e) {
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
            return;
        }
        this.defaultHandler.uncaughtException(thread, th);
    }
}
