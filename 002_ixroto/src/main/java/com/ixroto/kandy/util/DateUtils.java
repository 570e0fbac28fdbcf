/*
 * Formats epoch milliseconds as a 24-hour local date-time string.
 */
package com.ixroto.kandy.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the times the SDK shows, such as a call's start time.
 */
public class DateUtils {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @param time milliseconds since the epoch
     * @return the time in the device's time zone, e.g. 2024-05-01 13:45:09
     */
    public static String format(long time) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII in any device locale.
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(time));
    }
}
