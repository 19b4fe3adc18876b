/*
 * On each broadcast, posts a close event on the default EventBus. It then reports the package name
 * of every ComponentName found among the intent's extras, both to the points grant and to the
 * points page report.
 */
package com.cmcm.freevpn.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.data.TextValue;
import com.cmcm.freevpn.report2.GetPointsEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.util.DebugLog;

import de.greenrobot.event.EventBus;

public class AppChooserReceiver extends CmsBaseReceiver {

    @Override
    public final void handleReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new TextValue("event_close_myself"));
        // Extras are scanned by value type rather than by key, so a ComponentName under any key
        // triggers both reports.
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof ComponentName) {
                ComponentName componentName = (ComponentName) intent.getExtras().get(key);
                if (componentName != null) {
                    new StringBuilder("Invite friend using packagename = ").append(componentName.getPackageName());
                    DebugLog.log();
                    GetPointsEvent.sendPointsByAppName(componentName.getPackageName());
                    PointsPageReport.report(componentName.getPackageName());
                }
            }
        }
    }
}
