/*
 * Truncates a date to the start of its day in the default time zone and returns a fresh Calendar,
 * which DateUtils2 uses for its day arithmetic.
 */
package com.cmcm.freevpn.util;

import java.util.Calendar;
import java.util.Date;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** Midnight (local time) of the day that holds the given date. */
    public static Calendar getStartOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
