/*
 * Appends one line per call to a per-day log file under Util.rootPath, tagging it with the
 * caller's class and method taken from the stack. init reads the disable flag and creates the Logs
 * directory, so it must run after LogSDK sets rootPath. Until rootPath is set, writeLog drops
 * every message.
 */
package com.welnovo.beautymaster.log;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LogToFile {
    public static final String DEBUG = "d";
    public static final String ERROR = "e";
    public static final String INFO = "i";
    public static boolean logDisabled;
    public static final String VERBOSE = "v";
    public static final String WARN = "w";

    public static String validateLevel(String level) {
        // Any other string, such as "x" or "D", maps to "", which log treats as a rejection. A
        // null level throws.
        return (level.equals(VERBOSE) || level.equals(DEBUG) || level.equals(INFO) || level.equals(WARN) || level.equals(ERROR)) ? level : "";
    }

    public static StackTraceElement getCallerElement() {
        // Index 3 counts frames from the top of the current trace, so the result names the caller
        // of log only when this is invoked directly from log. Calling it from any other depth
        // picks a different frame.
        return Thread.currentThread().getStackTrace()[3];
    }

    public static void init(Context context) {
        logDisabled = AppHelper.isLogDisabled(context);
        AppHelper.createDir(Util.rootPath + LogPath.LOG_DIR);
    }

    public static void log(Class cls, String level, String tag, Object message) {
        if (logDisabled) {
            return;
        }
        String validLevel = validateLevel(level);
        // Only the known levels are written
        if (!validLevel.equals("")) {
            // Both getCallerElement calls run at the same depth, so the class and the method come
            // from the same frame. A null message throws here.
            writeLog(cls.getPackage().getName(), getCallerElement().getClassName() + "." + getCallerElement().getMethodName(), level, tag, message.toString());
        }
    }

    private static void writeLog(String packageName, String caller, String level, String tag, String message) {
        if (Util.rootPath != null) {
            // Gives rootPath + "Logs/" + the yyyy-MM-dd date + ".log", so all calls on one day
            // share one file.
            String path = Util.rootPath + DataHelper.buildFileName(LogPath.LOG_DIR, LogPath.LOG_SUFFIX);
            String line = DataHelper.getTimestamp() + "/" + packageName + " " + level + "/ " + caller + " " + tag + " " + message + "\n";
            BufferedWriter bufferedWriter = null;
            try {
                // The file is opened in append mode and closed after each line. Each call pays for
                // a full open, write and close, but nothing stays buffered if the process dies.
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)));
                bufferedWriter.write(line);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }
}
