/*
 * Paths shared by the loggers. They are filled once by LogSDK.init and are null before it.
 */
package com.welnovo.beautymaster.log;

public class Util {
    public static String packageName;
    public static String rootPath;
}
