/*
 * Schedules an RTC alarm that broadcasts the pull-back action to AlarmReceiver at 9:00 local time,
 * a given number of days ahead. It also stores two report-type codes in preferences, which the
 * getters read back later. scheduleNotification writes both codes before it builds its intent, so
 * the "entry_from" extra carries the code it has just stored. cancelNotification builds a matching
 * PendingIntent (same receiver, action and request code 0) so that AlarmUtils can cancel the
 * scheduled one.
 */
package com.cmcm.freevpn.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.AlarmReceiver;
import com.cmcm.freevpn.util.AlarmUtils;
import com.taltezo.essential.util.LazyValue;

import java.util.Calendar;

public class PullBackNotification {

    private static String tag = PullBackNotification.class.getSimpleName();

	/**
	 * Lazily created single instance returned by getInstance; none of the static methods here use
	 * it.
	 */
	private static LazyValue<PullBackNotification> holder = new LazyValue<PullBackNotification>() {
        @Override
        protected PullBackNotification create() {
            return new PullBackNotification();
        }
    };

    public static PullBackNotification getInstance() {
        return holder.get();
    }

	public static void scheduleNotification(int delay) {
        // A delay of 1 picks code 13 and any other delay picks 14. The code is stored as an int
        // and getNotiReportType narrows it back to a byte.
        byte appOpeReportType = (byte) (delay==1?13:14);
        PrefHelper.getInstance().putInt("noti_user_pull_back_report_type", appOpeReportType);
        int appOpenReportType = (int) (delay==1?11:12);
        PrefHelper.getInstance().putInt("app_open_user_pull_back_report_type", appOpenReportType);
		FreeVPNApplication app = FreeVPNApplication.getInstance();
        Intent intent = new Intent(app, AlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.USER_PULL_BACK_NOTI");
        // getAppOpenReportType reads back the value stored just above, so a delay of 1 sends 11
        // and a delay of 3 sends 12.
        intent.putExtra("entry_from", getAppOpenReportType());
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action, and
        // its extras are updated on each call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 9);
        // For example, a call at 15:30 with delay 1 targets 9:00 tomorrow, and a call at 07:00
        // with delay 0 targets 9:00 today. Milliseconds are not cleared.
        cal.add(Calendar.DATE,delay);
        try {
            AlarmUtils.setAlarm(app, AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
        }
    }
	
	public static void cancelNotification() {
        FreeVPNApplication app = FreeVPNApplication.getInstance();
        Intent intent = new Intent(app, AlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.USER_PULL_BACK_NOTI");
        // Extras take no part in PendingIntent matching, so this entry_from value does not have to
        // equal the scheduled one.
        intent.putExtra("entry_from", getAppOpenReportType());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            AlarmUtils.cancelAlarm(app, pendingIntent);
        } catch (Exception e) {
        }
	}

	public static void dismissNotification() {
		NotificationHelper.getInstance().cancelNotification(1010);
	}

	public static byte getNotiReportType() {
		// Returns 13 when scheduleNotification has never stored a value.
		return (byte) PrefHelper.getInstance().getInt("noti_user_pull_back_report_type", 13);
	}
	
	public static int getAppOpenReportType() {
		return PrefHelper.getInstance().getInt("app_open_user_pull_back_report_type", 11);
	}

}
