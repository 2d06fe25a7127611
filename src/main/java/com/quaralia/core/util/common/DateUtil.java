package com.quaralia.core.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing.
 */
public final class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    /**
     * The date as text; "" for no date.
     */
    public static String format(Date date, String pattern) {
        // A new formatter is made for each call, because SimpleDateFormat is not thread-safe.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The date the text gives; null when it gives none.
     */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // This parses from the start and ignores trailing text. It is lenient by default, so
            // "2020-13-01 00:00:00" rolls over into the next year.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Today's weekday, e.g. "星期一".
     */
    public static String getWeek() {
        // Locale.CHINA keeps Chinese weekday names whatever the device locale is.
        return new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date());
    }
}
