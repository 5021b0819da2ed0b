/*
 * Millisecond counts for a second, a minute and an hour, each built from the one before.
 */
package com.welnovo.beautymaster.util;

public class TimeUtil {

    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

}
