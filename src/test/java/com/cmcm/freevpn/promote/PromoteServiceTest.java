/*
 * Follows a cloud promotion through to its notification. A notification_promote_item JSON is put
 * into the CloudConfigServer handler and synced, and PromoteService schedules an alarm for it. The
 * test fires that alarm's intent through AlarmReceiver, takes the service intent this starts and
 * hands it back to the service, then reads notification 1006. Each step consumes what the one
 * before it stored (the config item, the scheduled alarm, the started service intent), so the
 * order of these steps cannot change.
 */
package com.cmcm.freevpn.promote;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.AlarmReceiver;
import com.cmcm.freevpn.ui.NotificationMissionActivity;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigSyncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.CloudConfigServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The cloud promotion item is scheduled as an alarm, which posts notification 1006 once. */
@RunWith(RobolectricTestRunner.class)
public class PromoteServiceTest {

    @Test
    public void cloudPromotionIsScheduledAndShownOnce() throws Exception {
        CloudConfigServer config = StubServer.start().handler("/cloudconfig");
        // The since and exp values lie far on either side of today, so the item is active. Its id
        // 7 and type 2 come back later as intent extras.
        config.put("free_vpn", "cm_vpn", "notification_promote_item", "{\"id\":7,\"since\":\"2000-01-01\","
                + "\"exp\":\"2999-01-01\",\"title\":{\"default\":\"A gift for you\"},"
                + "\"subtitle\":{\"default\":\"Open it today\"},\"action\":{\"default\":\"Open\"},\"type\":2}");
        CloudConfigSyncer.getInstance().sync();
        PrefHelper.getInstance().writeValue("free_vpn_user_info_v2", "{}");
        Application app = RuntimeEnvironment.getApplication();

        PromoteService service = Robolectric.buildService(PromoteService.class).create().get();
        // onHandleIntent is called directly, so the service's work runs on the test thread before
        // the next line.
        service.onHandleIntent(new Intent("com.cmcm.freevpn.INTENT_SET_PROMOTE_ALARM"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent fired = null;
        // Keeps the alarm whose intent has the SHOW_PROMOTE action; other scheduled alarms are
        // ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.cmcm.freevpn.intent.SHOW_PROMOTE".equals(intent.getAction())) {
                fired = intent;
            }
        }
        assertNotNull(fired);
        new AlarmReceiver().handleReceive(app, fired);
        Intent show = shadowOf(app).getNextStartedService();
        // Skips any other services that were started before this one. show is null if none match,
        // and the assert below catches that.
        while (show != null && !"com.cmcm.freevpn.INTENT_SHOW_PROMOTE_NOTIFY".equals(show.getAction())) {
            show = shadowOf(app).getNextStartedService();
        }
        assertNotNull(show);
        assertEquals(PromoteService.class.getName(), show.getComponent().getClassName());
        service.onHandleIntent(show);

        Notification promotion = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1006);
        // A tap opens NotificationMissionActivity, with gift_id 7 and launch_behavior 2 taken from
        // the item's id and type.
        Intent target = shadowOf(promotion.contentIntent).getSavedIntent();
        assertEquals(NotificationMissionActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(7, target.getIntExtra("gift_id", -1));
        assertEquals(2, target.getIntExtra("launch_behavior", -1));
        // The item's id is recorded as promoted; the "shown once" in the test name rests on this
        // record.
        assertEquals("7", PrefHelper.getInstance().getString("promoted_ids_string", ""));
    }
}
