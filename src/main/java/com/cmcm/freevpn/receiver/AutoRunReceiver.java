/*
 * Once the device finishes booting, asks PromoteService to schedule the promotion alarm; any other
 * action is ignored.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.promote.PromoteService;

public class AutoRunReceiver extends CmsBaseReceiver {

    @Override
    public final void handleReceive(Context context, Intent intent) {
        // The result is unused; the call only reads the extras inside a try, so a bundle that
        // fails to unparcel is caught there.
        hasSecurityExtra(intent);
        String act = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(act)) {
            PromoteService.schedulePromoteAlarm(context);
        }
    }

    // reading the extras throws when they cannot be unparcelled
    private static boolean hasSecurityExtra(Intent intent) {
        try {
            intent.getStringArrayExtra("SecurityCheck");
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
