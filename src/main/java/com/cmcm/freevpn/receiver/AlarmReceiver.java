/*
 * Dispatches the app's alarm broadcasts by action on the AsyncReceiver worker thread inherited
 * from CmsBaseReceiver. The actions cover the daily reward reminder, the promotion alarm, the
 * pull-back reminder, notification cancellation and image cache clearing. Its static helpers build
 * the PendingIntents for the image cache and promotion alarms, both aimed back at this receiver.
 */
package com.cmcm.freevpn.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.DailyRewardScheduler;
import com.cmcm.freevpn.location.LocationService;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.notification.PullBackNotification;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.promote.PromoteService;
import com.cmcm.freevpn.util.AlarmUtils;
import com.cmcm.freevpn.util.DailyCheckIn;
import com.cmcm.freevpn.util.DateUtils2;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.util.Date;

public class AlarmReceiver extends CmsBaseReceiver {

    @Override
    public final void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.cmcm.freevpn.intent.SHOW_DAILY_REWARD_NOTIFICATION".equals(action)) { // show notification
            // The reminder shows only when the preference switch is on and both DateUtils2 checks
            // pass, comparing the last award time and the last sign-in date with now; its show
            // time is then saved.
            try {
                DailyRewardScheduler scheduler = DailyRewardScheduler.Holder.instance;
                Date now = new Date(System.currentTimeMillis());
                Date lastAward = new Date(scheduler.getLastAwardTime());
                Date lastSignin = DailyCheckIn.getLastSigninDate();
                boolean success = DateUtils2.isLaterDay(lastAward, now) && DateUtils2.isDifferentDay(lastSignin, now);
                boolean preferenceOn = PrefHelper.getInstance().getBoolean("daily_sign_in_reminder_switch", true);
                if (preferenceOn && success) {
                    NotificationHelper.getInstance().buildAndNotify(null, 1002);
                    Long currentNotiTime = System.currentTimeMillis();
                    PrefHelper.getInstance().putLong("last_award_noti_show_time", currentNotiTime);
                }
            } catch (Exception ignored) {
            }

            // This runs in its own try block, so LocationService is still started when the
            // reminder check throws.
            try {
                Intent serviceIntent = new Intent(context, LocationService.class);
                context.startService(serviceIntent);
            } catch (Exception ignored) {
            }
        } else if ("com.cmcm.freevpn.intent.SHOW_PROMOTE".equals(action)) {
            // The id comes from the extra set by schedulePromote; -1 means the extra was missing,
            // and then nothing is forwarded.
            int id = intent.getIntExtra("promote_id", -1);
            if (id != -1) {
                PromoteService.showPromoteNotify(context, id);
            }
        } else if ("com.cmcm.freevpn.intent.USER_PULL_BACK_NOTI".equals(action)) {
            final boolean enable;
            PullBackNotification.getInstance();
            // The true passed to getBoolean is the value used when the cloud config has no setting
            // for this key.
            enable = CloudConfigReader.getBoolean("cm_vpn", "enable_noti_user_pull_back", true);
            if (enable && ConnectionInfoManager.getInstance().state != 7) {
                NotificationHelper.getInstance().buildAndNotify(null, 1010);
            }
        } else if ("com.cmcm.freevpn.intent.NOTI_CANCEL_INTENT".equals(action)) {
            NotificationHelper.getInstance().cancelNotification(intent.getIntExtra("com.cmcm.freevpn.intent.CANCEL_NOTI_ID_KEY", 0));
        } else if ("com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE".equals(action)) {
            // The daily alarm set by scheduleClearImageCache; this runs on the receiver worker thread.
            Glide.get(context).clearDiskCache();
        }
    }


    public static void scheduleClearImageCache(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE");
        PendingIntent pi = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A stored next time still in the future is reused, so repeated calls do not push the
        // alarm later. If it has passed, or is 0 on first use, the alarm is set 86,400,000 ms (24
        // h) from now.
        long timeAtDay = PrefHelper.getInstance().getLong("next_clear_image_cache_time", 0L);
        if (timeAtDay < System.currentTimeMillis()) {
            timeAtDay = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        }
        try {
            // RTC does not wake a sleeping device, and the time is stored only after setAlarm
            // returns without throwing.
            AlarmUtils.setAlarm(context, AlarmManager.RTC, timeAtDay, pi);
            PrefHelper.getInstance().putLong("next_clear_image_cache_time", timeAtDay);
        } catch (Exception ignored) {
        }
    }

    public static void schedulePromote(Context context, long triggerTime, int promoteId) {
        Intent piIntent = new Intent(context, AlarmReceiver.class);
        piIntent.setAction("com.cmcm.freevpn.intent.SHOW_PROMOTE");
        piIntent.putExtra("promote_id", promoteId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so it
        // carries the latest promoteId; RTC_WAKEUP fires even while the device sleeps.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1002, piIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmUtils.setAlarm(context, AlarmManager.RTC_WAKEUP, triggerTime, pi);
    }
}
