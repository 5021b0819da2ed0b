package com.welnovo.beautymaster.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataHelper {
    public static String buildFileName(String str, String str2) {
        return str + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + str2;
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis()));
    }
}
