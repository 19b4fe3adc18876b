/*
 * Calls AlarmReceiver.handleReceive and VpnAdRequestScheduler.handleReceive directly with the
 * actions their alarms carry, then inspects the posted notifications and scheduled alarms through
 * Robolectric shadows. target unwraps a notification's content intent, so each test can check
 * which screen a tap opens and with which extras. The last test checks that the manifest declares
 * exactly one receiver for each action.
 */
package com.cmcm.freevpn.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.advertise.VpnAdRequestScheduler;
import com.cmcm.freevpn.pref.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm actions post their notifications, which open the screens their intents name. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Application app;
    /**
     * Fetched again in setUp for every test, against that test's application.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The Intent saved in the notification's PendingIntent, which is what a tap would start.
     */
    private static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dailyRewardAlarmPostsCheckInReminder() {
        PrefHelper.getInstance().putBoolean("daily_sign_in_reminder_switch", true);
        new AlarmReceiver().handleReceive(app, new Intent("com.cmcm.freevpn.intent.SHOW_DAILY_REWARD_NOTIFICATION"));

        Notification reminder = notifications.getNotification(1002);
        assertNotNull(reminder);
        assertEquals(MainActivityPagerSlidingTab.class.getName(), target(reminder).getComponent().getClassName());
        assertEquals(2, target(reminder).getIntExtra("entry_from", -1));
        // Posting the reminder also stamps last_award_noti_show_time with a positive time.
        assertTrue(PrefHelper.getInstance().getLong("last_award_noti_show_time", 0L) > 0);
    }

    @Test
    public void pullBackAlarmPostsRecallThatCancelsItselfLater() {
        new AlarmReceiver().handleReceive(app, new Intent("com.cmcm.freevpn.intent.USER_PULL_BACK_NOTI"));

        Notification recall = notifications.getNotification(1010);
        assertNotNull(recall);
        // The recall notification's tap carries connect=true.
        assertTrue(target(recall).getBooleanExtra("connect", false));
        // a day later the cancel alarm comes back to this receiver and removes it
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent cancel = null;
        // Finds the cancel alarm that posting the recall scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("com.cmcm.freevpn.intent.NOTI_CANCEL_INTENT".equals(fired.getAction())) {
                cancel = fired;
            }
        }
        assertNotNull(cancel);
        // Handing the cancel intent back to the receiver removes notification 1010.
        new AlarmReceiver().handleReceive(app, cancel);
        assertNull(notifications.getNotification(1010));
    }

    @Test
    public void adScheduleAlarmComesBackWithinAQuarterHour() {
        // now is read before scheduling, so the trigger time must be strictly later. The upper
        // bound is 15 * 60 * 1000 = 900000 ms after it.
        long now = System.currentTimeMillis();
        new VpnAdRequestScheduler().handleReceive(app, new Intent("com.cmcm.freevpn.ad.schedule"));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals("com.cmcm.freevpn.ad.schedule", shadowOf(next.operation).getSavedIntent().getAction());
        assertTrue(next.triggerAtTime > now && next.triggerAtTime <= now + 15 * 60 * 1000);
    }

    @Test
    public void receiversAreDeclaredForTheirActions() {
        String[] actions = {"com.cmcm.freevpn.intent.SHOW_PROMOTE", "com.cmcm.freevpn.intent.REQUEST_AD",
                "android.intent.action.BOOT_COMPLETED", "com.android.vending.INSTALL_REFERRER"};
        for (String action : actions) {
            // setPackage limits the query to this app's receivers. The action is also the assert
            // message, so a failure names the action that failed.
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            assertEquals(action, 1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
        }
    }
}
