/*
 * Millisecond lengths of a second, minute and hour, each built from the one before.
 */
package com.welnovo.beautymaster.ad;

public class TimeUtil {
    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
}
