/*
 * Builds date-stamped names for log files and finer-grained timestamps for log lines. Both use
 * fixed Locale.US patterns, so the digits stay the same whatever the device locale is.
 */
package com.welnovo.beautymaster.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataHelper {
    public static String buildFileName(String prefix, String suffix) {
        return prefix + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + suffix;
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
    }
}
