/*
 * Schedules an alarm that makes ConnectedInterstitialAd prefetch an ad when it fires, and can
 * cancel that alarm.
 */
package com.cmcm.freevpn.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.advertise.ConnectedInterstitialAd;
import com.cmcm.freevpn.util.AlarmUtils;

public class FreeVPNAlarmReceiver extends CmsBaseReceiver {

    /**
     * Set by scheduleRequestAd and cleared by cancelRequestAd. cancelRequestAd does nothing while
     * it is null, for example in a process that has not scheduled yet.
     */
    private static PendingIntent pendingRequestAd = null;

    @Override
    public final void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.cmcm.freevpn.intent.REQUEST_AD".equals(action)) {
            ConnectedInterstitialAd.getInstance().prefetch();
        }
    }

    public static void scheduleRequestAd(Context context, long delay) {
        Intent intent = new Intent(context, FreeVPNAlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.REQUEST_AD");
        pendingRequestAd = PendingIntent.getBroadcast(context, 1003, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // delay is passed to AlarmUtils.setAlarm as the RTC trigger time, and RTC does not wake a
        // sleeping device.
        AlarmUtils.setAlarm(context, AlarmManager.RTC, delay, pendingRequestAd);
    }

    public static void cancelRequestAd(Context context) {
        if (pendingRequestAd != null) {
            AlarmUtils.cancelAlarm(context, pendingRequestAd);
            pendingRequestAd = null;
        }
    }
}
