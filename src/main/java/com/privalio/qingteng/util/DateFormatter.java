/*
 * Formats an epoch-millisecond time with the given pattern in the device's default locale; zero or
 * a negative time yields an empty string instead of a 1970 date.
 */
package com.privalio.qingteng.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatTime(long time, String fmt) {
        if (time > 0) {
            return new SimpleDateFormat(fmt, Locale.getDefault()).format(new Date(time));
        }else {
            return "";
        }
    }
}
