/*
 * Converts between Date and yyyy-MM-dd text, builds yyyyMMdd keys, and compares dates by local
 * calendar day. Every comparison maps each date to a day number through dayNumber, which adds the
 * zone and DST offset to local midnight so that dividing by one day's length lands on the local
 * day. A new SimpleDateFormat is created on each call, so the methods share no state.
 */
package com.cmcm.freevpn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic on local calendar days. A null date stands for "never", which is a different and
 * an earlier day than any real date.
 */
public final class DateUtils2 {
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private DateUtils2() {
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /** Parses a server date such as "2019-03-21" (trailing time text is ignored); null if none. */
    public static Date parseDate(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // parse reads only the leading date and ignores the rest, and text that does not start
            // with a date gives null. SimpleDateFormat is lenient by default, so "2019-13-01"
            // rolls over into January of the next year.
            return new SimpleDateFormat(DAY_PATTERN, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        // The date must not be null, because formatDate does not check for it.
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(date);
    }

    public static String todayString() {
        return formatDate(now());
    }

    /** yyyyMMdd of the local day that holds the time, e.g. 20190321. */
    public static long toDateKey(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        // March 21, 2019 gives 2019*10000 + 3*100 + 21 = 20190321. The +1 is needed because
        // Calendar.MONTH is zero-based.
        return cal.get(Calendar.YEAR) * 10000L + (cal.get(Calendar.MONTH) + 1) * 100L + cal.get(Calendar.DAY_OF_MONTH);
    }

    private static long dayNumber(Date date) {
        Calendar cal = DateTimeUtils.getStartOfDay(date);
        // Adding the offset turns the UTC millis of local midnight into millis counted in local
        // time, so the division gives a whole local day. For example, local midnight in UTC+8 is
        // 16:00 UTC on the day before, and the added 8 hours bring it back to the right day.
        long offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        return (cal.getTimeInMillis() + offset) / (24L * 60 * 60 * 1000);
    }

    public static boolean isDifferentDay(Date first, Date second) {
        if (first == null || second == null) {
            return true;
        }
        return dayNumber(first) != dayNumber(second);
    }

    /** True when later falls on a day after the day of earlier (a null earlier is always before). */
    public static boolean isLaterDay(Date earlier, Date later) {
        if (earlier == null) {
            return later != null;
        }
        if (later == null) {
            return false;
        }
        return dayNumber(later) > dayNumber(earlier);
    }

    public static boolean isToday(Date date) {
        return date != null && !isDifferentDay(date, now());
    }

    /** Whole calendar days from start to end (negative when end is earlier). */
    public static int daysBetween(Date start, Date end) {
        // Both dates must be non-null. 23:00 Monday to 01:00 Tuesday counts as 1 day, even though
        // only two hours pass.
        return (int) (dayNumber(end) - dayNumber(start));
    }

    /** A byte count as {value, unit}, e.g. 1536 gives {"1.5", "KB"}. */
    public static String[] formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // Negative counts show as "0" B. The loop stops at TB, so larger values stay in TB; for
        // example, 2^50 bytes gives {"1024.0", "TB"}.
        double value = bytes < 0 ? 0 : bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes print as a whole number and scaled values keep one decimal. Locale.ENGLISH
        // keeps the decimal point as a dot whatever the device locale.
        String text = unit == 0 ? String.valueOf((long) value) : String.format(Locale.ENGLISH, "%.1f", value);
        return new String[] {text, units[unit]};
    }
}
