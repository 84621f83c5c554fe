/* Stand-in for the platform's date formatting helper: formats and parses with java.time patterns. */
package com.sysavio.neptune.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Formats dates and parses strings with java.time patterns, reading Date values in the system
 * default zone; a null value gives null.
 */
public final class GlobalDateFormatUtil {

    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private GlobalDateFormatUtil() {
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(date, DEFAULT_DATE_TIME_FORMAT);
    }

    public static String formatDateTime(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return formatDateTime(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()), pattern);
    }

    public static String formatDateTime(LocalDateTime date) {
        return formatDateTime(date, DEFAULT_DATE_TIME_FORMAT);
    }

    public static String formatDateTime(LocalDateTime date, String pattern) {
        return date == null ? null : DateTimeFormatter.ofPattern(pattern).format(date);
    }

    public static String formatTime(Date date, String pattern) {
        return formatDateTime(date, pattern);
    }

    public static LocalDateTime parseDateTime(String value, String pattern) {
        return value == null ? null : LocalDateTime.parse(value, DateTimeFormatter.ofPattern(pattern));
    }

    public static String changeDateTimeFormat(String value, String fromPattern, String toPattern) {
        return formatDateTime(parseDateTime(value, fromPattern), toPattern);
    }
}
