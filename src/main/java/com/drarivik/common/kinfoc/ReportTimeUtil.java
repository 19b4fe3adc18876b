/*
 * Answers report-timing questions from timestamps kept in ConfigStore.
 */
package com.drarivik.common.kinfoc;

import com.taltezo.essential.base.ConfigStore;

import java.util.Date;

public final class ReportTimeUtil {

    /**
     * True only when ac_report_time falls on today's local calendar day and is under 6 hours old.
     * Example: a report at 09:00 gives true until 15:00. A missing key reads as 0, which is not
     * today.
     */
    public static boolean wasReportedToday() {
        long lastReported = ConfigStore.getInstance().getLong("ac_report_time", 0);
        long now = System.currentTimeMillis();
        
        Date today = new Date(now);
        Date last = new Date(lastReported);
        // same calendar day and within the report interval
        return today.getDate() == last.getDate() && today.getMonth() == last.getMonth()
                && today.getYear() == last.getYear() && now - lastReported < AC_REPORT_INTERVAL_NORMAL;
    }
    
    private static final long AC_REPORT_INTERVAL_NORMAL = 6L * 3600L * 1000L;
    
    /**
     * Returns -1 when the key is absent.
     */
    public static long getReportTime(String key) {
        return ConfigStore.getInstance().getLong(key, -1);
    }
}
