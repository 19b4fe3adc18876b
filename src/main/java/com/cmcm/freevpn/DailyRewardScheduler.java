/*
 * Schedules a daily repeating broadcast to AlarmReceiver with the action that asks for the daily
 * reward notification, and stores the last award time in preferences. The single instance comes
 * from getInstance through the lazily loaded Holder class. scheduleReward first cancels any alarm
 * tied to the same PendingIntent and then sets the repeating one.
 */
package com.cmcm.freevpn;

import android.app.PendingIntent;
import android.content.Intent;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.AlarmReceiver;
import com.cmcm.freevpn.util.AlarmUtils;

import java.util.Calendar;

public final class DailyRewardScheduler {
    private PendingIntent pendingIntent;

    // 257 schedules the alarm for tomorrow, 258 for today, both at 20:59; other types are ignored.
    public final void scheduleReward(int type) {
        Calendar cal = Calendar.getInstance();
        if (type == 257) {
            // 86400000 ms is one day, so the date moves to tomorrow; the hour and minute are then
            // overwritten below.
            cal.setTimeInMillis(System.currentTimeMillis() + 86400000);
        } else if (type != 258) {
            return;
        } else {
            cal.setTimeInMillis(System.currentTimeMillis());
        }
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE; seconds and milliseconds
        // keep the values of the current time.
        cal.set(11, 20);
        cal.set(12, 59);
        Intent intent = new Intent(FreeVPNApplication.getInstance(), AlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.SHOW_DAILY_REWARD_NOTIFICATION");
        // 134217728 is FLAG_UPDATE_CURRENT. Request code 0 and the same action give a matching
        // PendingIntent on every call, so the cancel below removes the alarm set by an earlier
        // call.
        this.pendingIntent = PendingIntent.getBroadcast(FreeVPNApplication.getInstance(), 0, intent, 134217728);
        try {
            AlarmUtils.cancelAlarm(FreeVPNApplication.getInstance(), this.pendingIntent);
            // Any exception from either alarm call is caught and dropped, so the caller gets no
            // signal that scheduling failed.
            AlarmUtils.setDailyRepeating(FreeVPNApplication.getInstance(), cal.getTimeInMillis(), this.pendingIntent);
        } catch (Exception e) {
        }
    }

    public static DailyRewardScheduler getInstance() {
        return Holder.instance;
    }

    public static final class Holder {
        public static DailyRewardScheduler instance = new DailyRewardScheduler();
    }

    private DailyRewardScheduler() {
    }

    public static Long getLastAwardTime() {
        // Returns 0 when no award time has been stored yet.
        return PrefHelper.getInstance().getLong("last_award_time", 0L);
    }

    public static void setLastAwardTime(Long time) {
        // The argument is unboxed, so passing null throws NullPointerException.
        PrefHelper.getInstance().putLong("last_award_time", time.longValue());
    }
}
