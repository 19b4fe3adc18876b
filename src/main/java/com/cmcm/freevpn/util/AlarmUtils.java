/*
 * Static wrappers over AlarmManager that do nothing when the system service is unavailable or the
 * PendingIntent is null.
 */
package com.cmcm.freevpn.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public final class AlarmUtils {
    private AlarmUtils() {
    }

    private static AlarmManager manager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** One-shot alarm of the given type (AlarmManager.RTC, RTC_WAKEUP...) at triggerAt. */
    public static void setAlarm(Context context, int type, long triggerAt, PendingIntent operation) {
        AlarmManager am = manager(context);
        if (am != null && operation != null) {
            // On KitKat and newer, AlarmManager.set may deliver late, since the system batches
            // such alarms.
            am.set(type, triggerAt, operation);
        }
    }

    public static void cancelAlarm(Context context, PendingIntent operation) {
        AlarmManager am = manager(context);
        if (am != null && operation != null) {
            // Cancels every alarm whose intent matches this one under Intent.filterEquals.
            am.cancel(operation);
        }
    }

    public static void setDailyRepeating(Context context, long firstAt, PendingIntent operation) {
        AlarmManager am = manager(context);
        if (am != null && operation != null) {
            // Repeats once a day on wall-clock time without waking the device (RTC); firstAt is in
            // milliseconds since the epoch.
            am.setRepeating(AlarmManager.RTC, firstAt, AlarmManager.INTERVAL_DAY, operation);
        }
    }
}
