/*
 * When the system clock is set, reschedules the daily reward through DailyRewardScheduler with
 * argument 258 on the AsyncReceiver thread; other actions are ignored.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.DailyRewardScheduler;

public class TimeChangedReceiver extends CmsBaseReceiver {

    @Override
    public final void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            DailyRewardScheduler.Holder.instance.scheduleReward(258);
        }
    }
}
