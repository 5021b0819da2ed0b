/*
 * Millisecond constants for a second, a minute and an hour (3,600,000).
 */
package com.pay.ad.manager.util;

public class TimeUtil {
    public final static long MILLIS_PER_SECOND = 1000L;
    public final static long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public final static long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

}
