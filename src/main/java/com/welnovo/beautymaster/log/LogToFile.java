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

    public static String validateLevel(String str) {
        return (str.equals(VERBOSE) || str.equals(DEBUG) || str.equals(INFO) || str.equals(WARN) || str.equals(ERROR)) ? str : "";
    }

    public static StackTraceElement getCallerElement() {
        return Thread.currentThread().getStackTrace()[3];
    }

    public static void init(Context context) {
        logDisabled = AppHelper.isLogDisabled(context);
        AppHelper.createDir(Util.rootPath + LogPath.LOG_DIR);
    }

    public static void log(Class cls, String str, String str2, Object obj) {
        if (logDisabled) {
            return;
        }
        String validateLevel = validateLevel(str);
        // Only the known levels are written
        if (!validateLevel.equals("")) {
            writeLog(cls.getPackage().getName(), getCallerElement().getClassName() + "." + getCallerElement().getMethodName(), str, str2, obj.toString());
        }
    }

    private static void writeLog(String str, String str2, String str3, String str4, String str5) {
        if (Util.rootPath != null) {
            String str6 = Util.rootPath + DataHelper.buildFileName(LogPath.LOG_DIR, LogPath.LOG_SUFFIX);
            String str7 = DataHelper.getTimestamp() + "/" + str + " " + str3 + "/ " + str2 + " " + str4 + " " + str5 + "\n";
            BufferedWriter bufferedWriter = null;
            try {
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(str6, true)));
                bufferedWriter.write(str7);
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
