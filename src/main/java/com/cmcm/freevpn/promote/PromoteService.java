/*
 * Schedules and shows a one-time promotion notification described by the
 * "notification_promote_item" cloud config entry. schedulePromoteAlarm starts the service with the
 * set-alarm action, which validates the item and asks AlarmReceiver for an alarm. When the alarm
 * fires, AlarmReceiver calls showPromoteNotify, and the show action re-reads the config, repeats
 * the checks and posts the notification. Shown ids are appended to the "promoted_ids_string"
 * preference, which isPromoted consults so an id is not shown twice. As an IntentService,
 * onHandleIntent runs off the main thread, one intent at a time.
 */
package com.cmcm.freevpn.promote;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.AlarmReceiver;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Promote scheduling and delivery
 */

public class PromoteService extends IntentService {
    private static final String TAG = PromoteService.class.getSimpleName();


    public PromoteService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // An alarm is set only for a parsed item with a real id that has not been shown, an exp
        // not in the past and non-null user info.
        if ("com.cmcm.freevpn.INTENT_SET_PROMOTE_ALARM".equals(action)) {
            PromoteItem item = parseItem(CloudConfigReader.getString("cm_vpn", "notification_promote_item", ""));
            if (item != null && item.id != -1 && !isPromoted(item.id)) {
                long now = System.currentTimeMillis();
                long exp = PromoteItem.parseDate(item.exp);
                // A missing or bad exp parses to 0, which is always earlier than now, so such an
                // item stops here.
                if (exp < now) {
                    // time out
                    return;
                }
                Object info = PrefHelper.getInstance().getUserInfo();
                if (info != null) {
                    long since = PromoteItem.parseDate(item.since);
                    // A start date that has already passed is replaced by one minute from now;
                    // with a missing since (0), the alarm is set for now + 60000 ms.
                    if (now > since) {
                        since = now + 60 * 1000L;
                    }
                    AlarmReceiver.schedulePromote(this, since, item.id);
                }
            }
        } else if ("com.cmcm.freevpn.INTENT_SHOW_PROMOTE_NOTIFY".equals(action)) {
            int id = intent.getIntExtra("promote_id", -1);
            if (id != -1 && !isPromoted(id)) {
                // The config is read again at fire time, and nothing is shown unless its item
                // still has the id carried by the alarm.
                PromoteItem item = parseItem(CloudConfigReader.getString("cm_vpn", "notification_promote_item", ""));
                if (item != null && id == item.id) {
                    long now = System.currentTimeMillis();
                    long exp = PromoteItem.parseDate(item.exp);
                    if (exp < now) {
                        // time out
                        return;
                    }
                    Object info = PrefHelper.getInstance().getUserInfo();
                    if (info == null) {
                        return;
                    }
                    // Each text field is chosen from the item's maps using the default locale's
                    // language and country.
                    Locale locale = Locale.getDefault();
                    String language = locale.getLanguage();
                    String country = locale.getCountry();
                    final NotificationHelper.NotificationParams parms = new NotificationHelper.NotificationParams();
                    parms.giftId = item.id;
                    parms.title = PromoteItem.pickLocalized(item.title, language, country);
                    parms.subtitle = PromoteItem.pickLocalized(item.subtitle, language, country);
                    parms.buttonText = PromoteItem.pickLocalized(item.action, language, country);
                    parms.launchBehavior = item.type;
                    // The id is recorded only when buildAndNotify returns non-null, so an item
                    // whose notification was not built stays eligible for a later run; ids are
                    // kept as a comma-joined list such as "3,17".
                    if (NotificationHelper.getInstance().buildAndNotify(parms, 1006) != null) {
                        PrefHelper helper = PrefHelper.getInstance();
                        String temp = String.valueOf(id);
                        if (!TextUtils.isEmpty(temp)) {
                            String s = helper.getString("promoted_ids_string", "");
                            if (!TextUtils.isEmpty(s)) {
                                s += "," + temp;
                            } else {
                                s = temp;
                            }
                            helper.writeValue("promoted_ids_string", s);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty string or any Gson exception, so malformed config disables the
     * promotion instead of failing the service.
     */
    private static PromoteItem parseItem(String jsonText) {
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                PromoteItem item = new Gson().fromJson(jsonText, PromoteItem.class);
                return item;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns true for -1, so an absent id is never scheduled or shown. Otherwise it matches whole
     * tokens, so id 1 is not found in "3,17" while 17 is.
     */
    private static boolean isPromoted(int id) {
        if (id != -1) {
            String promotedIds = PrefHelper.getInstance().getString("promoted_ids_string", "");
            if (!TextUtils.isEmpty(promotedIds)) {
                String[] ids = promotedIds.split(",");
                for (String itemId : ids) {
                    if (!TextUtils.isEmpty(itemId) && String.valueOf(id).toLowerCase().equals(itemId.toLowerCase())) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public static void schedulePromoteAlarm(Context context) {
        // On Android O (API 26) and above this does nothing, so no promotion alarm is scheduled
        // from here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, PromoteService.class);
            intent.setAction("com.cmcm.freevpn.INTENT_SET_PROMOTE_ALARM");
            context.startService(intent);
        }
    }

    public static void showPromoteNotify(Context context, int id) {
        if (id != -1) {
            Intent intent = new Intent(context, PromoteService.class);
            intent.setAction("com.cmcm.freevpn.INTENT_SHOW_PROMOTE_NOTIFY");
            intent.putExtra("promote_id", id);
            // Any exception from startService is swallowed, so a failed start simply skips this
            // promotion.
            try {
                context.startService(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
