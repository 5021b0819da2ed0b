/*
 * Path pieces shared by the loggers. CRASH_DIR carries slashes on both sides because it is
 * appended directly after the package name.
 */
package com.welnovo.beautymaster.log;

public class LogPath {
    public final static String LOG_DIR = "Logs/";
    public final static String LOG_SUFFIX = ".log";

    public final static String CRASH_DIR = "/CrashLog/";
    public final static String CRASH_PREFIX = "crash-";
}
