/*
 * Builds and posts the app's notifications, each picked by an integer id from 1001 to 1011 that
 * also serves as the notify id, the key of the auto-cancel alarm and the source of the reported
 * type. buildAndNotify registers a low-importance channel on API 26+, schedules a cancel alarm for
 * ids whose interval is positive, reports the display through reportNotification, then fills a
 * device-specific RemoteViews layout; if building that layout throws, it falls back to a plain
 * title, text and large icon. It then attaches a small icon, a tap intent and the cancel behaviour
 * for the id, and posts under that same id. Id 1005 mirrors the VPN connection state held in
 * NotificationParams and is replaced in place, while every other id is cancelled first. The static
 * NotificationManager is set only by the constructor, so cancelNotification does nothing until
 * getInstance or the constructor has run.
 */
package com.cmcm.freevpn.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.report2.NotiEvent;
import com.cmcm.freevpn.receiver.AlarmReceiver;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.ui.NotificationMissionActivity;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;
import com.cmcm.freevpn.util.AlarmUtils;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.DeviceCheckUtil;
import com.cmcm.freevpn.util.DeviceUtils;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.cmcm.freevpn.server.ServerInfo;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.util.HashMap;

/**
 * Notification manager
 */
public class NotificationHelper {

    /**
     * Mutable bag of inputs for buildAndNotify. Id 1005 reads the connection fields, the speed
     * fields, timeout and, on the fallback path, title. Ids 1006 and 1011 read title, subtitle and
     * buttonText, and 1006 also reads launchBehavior and giftId. Other ids ignore it, so callers
     * may pass null for them, but not for 1006, whose code reads params without a null check.
     */
    public static final class NotificationParams {
        /**
         * Read only for id 1005: when false, or when params is null, no report event is sent, but
         * the notification is still built and posted.
         */
        public boolean enabled;
        /**
         * States 7 and 25 take the branch with the disconnect prompt, flag icon and speeds, and
         * are reported as type 12. States that VpnStateNames.isFinalState accepts show the connect
         * toggle and are reported as 10. Every other state shows the connecting layout with a
         * disconnect action and is reported as 11.
         */
        public int connectionState;
        /**
         * The name fills the subtitle strings. In states 7 and 25 the code is compared against
         * three literal codes to choose the flag view over the plain icon, so code must be
         * non-null whenever server is set and a bitmap is present.
         */
        public ServerInfo server;
        /**
         * Drawn only while non-null and not recycled; otherwise the default country icon is used
         * instead.
         */
        public Bitmap bitmap;
        public long startTime;
        /**
         * When true, the upload and download strings are shown in the speed row, and only if both
         * are non-empty.
         */
        public boolean showSpeed;
        public String uploadSpeed;
        public String downloadSpeed;
        /**
         * In milliseconds, passed to setTimeoutAfter only when greater than zero; the default of
         * -1 leaves the notification without a timeout.
         */
        public long timeout = -1;
        public String title;
        public String subtitle;
        public String buttonText;
        /**
         * Forwarded unchanged as the "launch_behavior" extra of the activity opened by a tap on id
         * 1006.
         */
        public int launchBehavior = 0;
        /**
         * Forwarded as the "gift_id" extra for id 1006; -1 is sent when the caller never sets it.
         */
        public int giftId = -1;
    }

    private static final String tag = NotificationHelper.class.getSimpleName();

    /**
     * Static, yet assigned in the constructor, so every new NotificationHelper overwrites it, and
     * the static cancelNotification sees null until the first instance exists.
     */
    private static NotificationManager notificationManager;

    /**
     * Per-id delay in milliseconds before an alarm cancels the notification again. Ids without an
     * entry read as -1 through the default in buildAndNotify, and any value of zero or less
     * schedules nothing.
     */
    private final SparseArray<Long> intervals = new SparseArray<Long>();
    /**
     * The last cancel-alarm PendingIntent for each id, kept so that re-posting an id can stop its
     * earlier alarm before a new one is set.
     */
    private HashMap<Integer, PendingIntent> pendingIntents = new HashMap<Integer, PendingIntent>();

    /**
     * Holder class that creates the shared instance the first time getInstance touches it, relying
     * on the JVM's lazy, once-only class initialization.
     */
    private static final class InstanceHolder {
        public static NotificationHelper instance = new NotificationHelper();
    }

    /**
     * Free-form text that is forwarded in the report event only for id 1004; it is read at report
     * time, so callers must set it before calling buildAndNotify.
     */
    public String extra = "";

    /**
     * Returns the lazily created shared instance; the constructor stays public, so extra instances
     * with their own interval and alarm maps are still possible.
     */
    public static NotificationHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Captures the system notification service into the static field and fills the interval table.
     * Only id 1010 gets a positive value, 24 * 3600 * 1000 = 86,400,000 ms, so it is the only id
     * that schedules an auto-cancel alarm.
     */
    public NotificationHelper() {
        notificationManager = (NotificationManager) FreeVPNApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);

        // time after which a notification is cancelled again, -1 for never
        intervals.put(1001, -1L);
        intervals.put(1002, -1L);
        intervals.put(1003, -1L);
        intervals.put(1004, -1L);
        intervals.put(1005, -1L);
        intervals.put(1006, -1L);
        intervals.put(1007, -1L);
        intervals.put(1008, -1L);
        intervals.put(1009, -1L);
        intervals.put(1010, 24 * 3600 * 1000L);
        intervals.put(1011, -1L);
    }

    /**
     * Builds, posts and returns the notification for id from, using params where that id needs it.
     * The steps run in a fixed order: channel, cancel alarm, cancel or report, custom layout or
     * plain fallback, tap intent, cancel flags, notify. The method returns null only when id 1005
     * reaches the fallback path with null params, and in that case nothing is posted. The id
     * doubles as the notify id, so calling again with the same id replaces the shown notification.
     */
    public Notification buildAndNotify(NotificationParams params, int from) {
        // On API 26 and later a notification posted to a channel that does not exist is not shown,
        // so the channel is registered before the builder uses its id. Repeating the call on each
        // post re-registers the same id, and the system keeps the existing channel rather than
        // creating a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = FreeVPNApplication.getInstance();
            NotificationChannel channel = new NotificationChannel("cmvpn", "cmvpn", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("cmvpn");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        FreeVPNApplication app = FreeVPNApplication.getInstance();
        // SparseArray.get with a default: unknown ids read as -1, so they never schedule an alarm.
        // For example, from = 1010 reads 86,400,000, and the cancel alarm fires a day after
        // posting.
        long interval = intervals.get(from, -1L);
        if (interval > 0) {
            // The broadcast carries the id under the cancel key, so AlarmReceiver knows which
            // notification to remove when the alarm fires.
            Intent intent = new Intent(app, AlarmReceiver.class);
            intent.setAction("com.cmcm.freevpn.intent.NOTI_CANCEL_INTENT");
            intent.putExtra("com.cmcm.freevpn.intent.CANCEL_NOTI_ID_KEY", from);
            // Request code 1 and the fixed action mean every cancel alarm resolves to one
            // PendingIntent identity. Extras are not part of that identity, so FLAG_UPDATE_CURRENT
            // replaces the stored id with the latest one.
            int id = 1;
            PendingIntent pendingIntent;

            // Stops the alarm set by the previous post of this id, so repeated posts push the
            // cancel time forward instead of stacking alarms.
            if (pendingIntents.containsKey(from)) {
                PendingIntent oldPendingIntent = pendingIntents.get(from);
                if (oldPendingIntent != null) {
                    AlarmUtils.cancelAlarm(app, oldPendingIntent);
                }
            }
            pendingIntent = PendingIntent.getBroadcast(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // On API 17 and later the token just obtained is cancelled, which invalidates every
            // earlier holder of the same PendingIntent, and a fresh token is created for the new
            // alarm.
            if (Build.VERSION.SDK_INT >= 17) {
                if (pendingIntent != null) {
                    pendingIntent.cancel();
                }
                pendingIntent = PendingIntent.getBroadcast(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The trigger time is absolute wall-clock time, the current time plus the interval.
            // The token is stored afterwards so the next call for this id can cancel this alarm.
            AlarmUtils.setAlarm(app, id, System.currentTimeMillis() + interval, pendingIntent);
            pendingIntents.put(from, pendingIntent);
        }

        NotificationCompat.Builder notificationBuilder = null;
        Intent notificationIntent = null;
        RemoteViews rv = null;
        Bitmap appLogo = null;

        // Only id 1005 is left on screen while it is rebuilt, so updates to the status
        // notification replace it in place. Every other id is removed first and always reported
        // with type 0, which reportNotification then maps to the id's own type.
        if (from == 1005) {
            if (params != null && params.enabled) {
                byte state = 0;
                // Maps the connection state to a report type. For example, connectionState 25
                // gives 12, and reportNotification keeps that value because for 1005 it only
                // replaces values of zero or less.
                if (params.connectionState == 7 || params.connectionState == 25) {
                    state = 12;
                } else if (VpnStateNames.isFinalState(params.connectionState)) {
                    state = 10;
                } else {
                    state = 11;
                }

                reportNotification(from, state);
            }
        } else {
            cancelNotification(from);
            reportNotification(from, (byte) 0);
        }
        // The channel id must match the one registered above; on API 26+ the compat builder posts
        // to that channel.
        notificationBuilder = new NotificationCompat.Builder(FreeVPNApplication.getInstance(), "cmvpn");

        // Any exception while choosing or filling the custom layout jumps to the catch, which
        // builds a plain notification instead. A partly filled rv is then dropped, because
        // setContent is never reached.
        try {
            int layoutId = R.layout.a000_noti_common;
            // The first matching device check wins, so a device that passes several checks gets
            // the earliest layout in this chain. Devices matching none keep a000_noti_common.
            if (DeviceCheckUtil.isMiuiDevice() || (DeviceCheckUtil.isEmulator() && !DeviceUtils.isRedmiNote3())) {
                layoutId = R.layout.a001_noti_common_miui6;
                DebugLog.flush();
            } else if (DeviceCheckUtil.isHuaweiDevice() || DeviceUtils.isRedmiNote3()) {
                layoutId = R.layout.a001_noti_common_miui8;
                DebugLog.flush();
            } else if (DeviceCheckUtil.isLegacyDevice()) {
                layoutId = R.layout.a001_noti_common_miui5;
                DebugLog.flush();
            } else if (DeviceCheckUtil.isRootAvailable()) {
                layoutId = R.layout.a001_noti_common_miui_other;
                DebugLog.flush();
            } else if (DeviceUtils.isEmuiVersion3()) {
                layoutId = R.layout.a001_noti_common_huawai_emui3;
                DebugLog.flush();
            }

            // Runs after the device chain and overrides whatever it chose. A small-screen device
            // that also passes the first check still ends with a002_noti_common_small.
            if (ScreenSizeHelper.isSmallScreen()) {
                layoutId = R.layout.a002_noti_common_small;
                DebugLog.flush();
            }

            final Context context = FreeVPNApplication.getInstance();
            rv = new RemoteViews(context.getPackageName(), layoutId);
            // Remote config flag, false when absent. The alternative background goes on noti_btn
            // for the non-default layouts but on noti_btn_wrapper for a000_noti_common, whose
            // button sits inside that wrapper.
            if (CloudConfigReader.getBoolean("cm_vpn_notification", "use_legacy_cta", false)) {
                if (layoutId != R.layout.a000_noti_common) {
                    rv.setInt(R.id.noti_btn, "setBackgroundResource",
                            R.drawable.round_corner_bg_old);
                } else {
                    rv.setInt(R.id.noti_btn_wrapper, "setBackgroundResource",
                            R.drawable.round_corner_bg_old);
                }
            }

            // Labelled so that case 1005 with null params can leave the whole block, skipping both
            // the per-id content and the device-specific background and text-size styling that
            // would otherwise run on a null rv.
            buildContent:
            {
                switch (from) {
                    case 1001:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a012_notification_time);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_notification_vip_time_title));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_notification_vip_time_subtitle));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_notification_vip_time_button));
                        break;
                    case 1002:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a013_notification_checkin);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_menu_settings_check_in));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_notification_check_in_subtitle));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_pointpage_button_check_in));
                        break;
                    case 1003:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a001_notification_checkin2);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_wifi_title));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_wifi_subtitle));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_button_secure));
                        break;
                    case 1004:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a014_notification_shopping);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_shop_title));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_shop_subtitle));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_button_secure));
                        break;
                    case 1005:
                        // VPN connection status
                        if (params == null) {
                            // A null rv reaches setContent below, so with null params the
                            // notification is posted without a custom view; only the fallback path
                            // returns null for this case.
                            rv = null;
                            break buildContent;
                        }
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a000_notification_cmsvpn_logo);
                        // Small screens get a smaller button text size. API 16+ sets it in pixels,
                        // matching what getDimension returns. Older versions call setTextSize
                        // reflectively with the same number, which that method reads in scaled
                        // pixels.
                        if (ScreenSizeHelper.isSmallScreen()) {
                            if (Build.VERSION.SDK_INT >= 16) {
                                rv.setTextViewTextSize(
                                        R.id.noti_btn,
                                        TypedValue.COMPLEX_UNIT_PX,
                                        context.getResources().getDimension(R.dimen.notif_button_long_text_size_small));
                            } else {
                                rv.setFloat(R.id.noti_btn, "setTextSize",
                                        context.getResources().getDimension(R.dimen.notif_button_long_text_size_small));
                            }
                        }
                        // Lets the subtitle wrap to at most two lines. The next two calls set the
                        // baseline of plain icon shown and flag hidden, which every branch below
                        // may change.
                        rv.setBoolean(R.id.noti_subtitle, "setSingleLine", false);
                        rv.setInt(R.id.noti_subtitle, "setMaxLines", 2);
                        rv.setViewVisibility(R.id.noti_icon, View.VISIBLE);
                        rv.setViewVisibility(R.id.noti_icon_flag, View.GONE);
                        if (params.connectionState == 7 || params.connectionState == 25) {
                            // The flag path needs a live bitmap. For a server whose code is one of
                            // the three listed, the bitmap goes into the round-background flag
                            // view and the plain icon stays invisible but keeps its space; other
                            // servers get the bitmap in the plain icon with its background
                            // cleared.
                            if (params.bitmap != null && !params.bitmap.isRecycled()) {
                                if (params.server != null &&
                                        (params.server.code.equals("CA")
                                                || params.server.code.equals("JP")
                                                || params.server.code.equals("SG"))) {
                                    rv.setViewVisibility(R.id.noti_icon, View.INVISIBLE);
                                    rv.setViewVisibility(R.id.noti_icon_flag, View.VISIBLE);
                                    rv.setImageViewBitmap(R.id.noti_icon_flag, params.bitmap);
                                    rv.setInt(R.id.noti_icon_flag, "setBackgroundResource",
                                            R.drawable.a015_flag_round_bg_full);
                                } else {
                                    rv.setViewVisibility(R.id.noti_icon_flag, View.GONE);
                                    rv.setViewVisibility(R.id.noti_icon, View.VISIBLE);
                                    rv.setImageViewBitmap(R.id.noti_icon, params.bitmap);
                                    rv.setInt(R.id.noti_icon, "setBackgroundResource", 0);
                                }

                            } else {
                                rv.setViewVisibility(R.id.noti_icon_flag, View.GONE);
                                rv.setViewVisibility(R.id.noti_icon, View.VISIBLE);
                                rv.setImageViewResource(R.id.noti_icon, R.drawable.a016_country_default_icon);
                                rv.setInt(R.id.noti_icon, "setBackgroundColor",
                                        0);
                            }
                            // Connected layout: app name as title, and the button's text and
                            // background cleared so that the noti_toggle_new "on" drawable is the
                            // visible control. noti_toggle_1_main is hidden even though its
                            // gravity and toggle are still set.
                            rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance().getString(R.string.app_name));
                            rv.setViewVisibility(R.id.noti_subtitle, View.VISIBLE);
                            if (params.showSpeed) {
                                rv.setViewVisibility(R.id.noti_sub_connected_info, View.VISIBLE);
                            }

                            rv.setTextViewText(R.id.noti_btn, "");
                            rv.setViewVisibility(R.id.noti_toggle_1_main, View.GONE);
                            rv.setInt(R.id.noti_toggle_1_main, "setGravity", Gravity.RIGHT);
                            rv.setInt(R.id.noti_toggle_1, "setBackgroundResource",
                                    R.drawable.a017_toggle_on_1);

                            rv.setViewVisibility(R.id.noti_toggle_new, View.VISIBLE);
                            rv.setInt(R.id.noti_btn, "setBackgroundResource", 0);
                            if (layoutId == R.layout.a000_noti_common) {
                                rv.setInt(R.id.noti_btn_wrapper, "setBackgroundResource", 0);
                            }
                            rv.setInt(R.id.noti_toggle_new, "setBackgroundResource",
                                    R.drawable.a018_notification_toggle_on);

                            String server = "";
                            if (params.server != null) {
                                server += FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_ec_noti_connected_server, params.server.name);
                            } else {
                                server += FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_ec_noti_connected_server, FreeVPNApplication.getInstance().getString(R.string.app_name));
                            }
                            // The subtitle is the tap-to-disconnect prompt, whether or not a
                            // server is known.
                            rv.setTextViewText(R.id.noti_subtitle,
                                    FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_mainpage_button_tap_disconnect));

                            // The speed views are filled only when both strings are non-empty;
                            // otherwise the row keeps the layout's text.
                            if (params.showSpeed) {
                                if (!TextUtils.isEmpty(params.uploadSpeed) && !TextUtils.isEmpty(params.downloadSpeed)) {
                                    rv.setViewVisibility(R.id.noti_sub_connected_info, View.VISIBLE);
                                    rv.setTextViewText(R.id.noti_upload_speed, params.uploadSpeed);
                                    rv.setTextViewText(R.id.noti_download_speed, params.downloadSpeed);
                                }
                            }

                            // The button opens the main activity with entry_from 5 and
                            // "disconnect" true, so the disconnect is carried out by that
                            // activity, not from here. The request code is 1005 * 100 + 1 =
                            // 100501.
                            notificationIntent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            notificationIntent.putExtra("entry_from", 5);
                            notificationIntent.putExtra("disconnect", true);
                            // The button and body tokens wrap equal intents, so their distinct
                            // request codes (100501 here, 100506 below) keep them as separate
                            // PendingIntents. Both differ from the code 1005 used later for the
                            // notification's own content intent.
                            rv.setOnClickPendingIntent(R.id.noti_btn, PendingIntent.getActivity(FreeVPNApplication
                                    .getInstance(), from * 100 + 1, notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                            // add default click pending intent
                            notificationIntent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            notificationIntent.putExtra("entry_from", 5);
                            notificationIntent.putExtra("disconnect", true);
                            rv.setOnClickPendingIntent(R.id.content, PendingIntent.getActivity(FreeVPNApplication
                                    .getInstance(), from * 100 + 6, notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));

                        } else if (VpnStateNames.isFinalState(params.connectionState)) {
                            // Disconnected layout: the connect prompt names the server through a
                            // format string, or uses a literal phrase when no server is set, and
                            // the toggles switch to their "off" drawables with left gravity.
                            rv.setImageViewResource(R.id.noti_icon, R.drawable.a003_notification_cmvpn);
                            rv.setViewVisibility(R.id.noti_subtitle, View.VISIBLE);
                            rv.setViewVisibility(R.id.noti_title, View.VISIBLE);
                            rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance().getString(R.string.app_name));
                            String server = params.server == null ? "Tap to connect" : "" + FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_ec_noti_tap_to_connect, params.server.name);
                            rv.setViewVisibility(R.id.noti_sub_connected_info, View.GONE);
                            rv.setTextViewText(R.id.noti_subtitle, server);

                            rv.setViewVisibility(R.id.noti_toggle_1_main, View.GONE);
                            rv.setInt(R.id.noti_toggle_1_main, "setBackgroundResource",
                                    R.drawable.a019_toggle_off_1);

                            rv.setInt(R.id.noti_toggle_1_main, "setGravity", Gravity.LEFT);
                            rv.setInt(R.id.noti_toggle_1, "setBackgroundResource",
                                    R.drawable.a019_toggle_off_1);

                            rv.setTextViewText(R.id.noti_btn, "");

                            rv.setViewVisibility(R.id.noti_toggle_new, View.VISIBLE);
                            rv.setInt(R.id.noti_btn, "setBackgroundResource", 0);
                            if (layoutId == R.layout.a000_noti_common) {
                                rv.setInt(R.id.noti_btn_wrapper, "setBackgroundResource", 0);
                            }
                            rv.setInt(R.id.noti_toggle_new, "setBackgroundResource",
                                    R.drawable.a020_notification_toggle_off);

                            // connect from the notification
                            if (params.server != null) {
                                // Only with a known server do the button and body get an intent
                                // that opens the main activity with entry_from 14 and "connect"
                                // true. One token with code 100506 is shared by both views.
                                // Without a server, only the notification's content intent set
                                // later responds to a tap.
                                notificationIntent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationIntent.putExtra("entry_from", 14);
                                notificationIntent.putExtra("connect", true);
                                PendingIntent pendingIntent = PendingIntent.getActivity(FreeVPNApplication
                                        .getInstance(), from * 100 + 6, notificationIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                rv.setOnClickPendingIntent(R.id.noti_btn, pendingIntent);

                                rv.setOnClickPendingIntent(R.id.content, pendingIntent);
                            }


                        } else {
                            // Connecting layout, used for every state that is neither 7, 25 nor
                            // final. The subtitle names the target server, or stays empty without
                            // one.
                            rv.setImageViewResource(R.id.noti_icon, R.drawable.a021_notification_connecting);
                            rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance().getString(R.string.app_name));
                            rv.setViewVisibility(R.id.noti_subtitle, View.VISIBLE);
                            String server = params.server == null ? "" : ""
                                    + FreeVPNApplication.getInstance()
                                    .getResources()
                                    .getString(
                                            R.string.vpn_ec_noti_connecting_to,
                                            params.server.name);
                            rv.setViewVisibility(R.id.noti_sub_connected_info, View.GONE);
                            rv.setTextViewText(R.id.noti_subtitle, server);
                            rv.setTextViewText(
                                    R.id.noti_btn,
                                    FreeVPNApplication.getInstance().getResources().getString(
                                            R.string.vpn_cancel));
                            rv.setTextViewText(R.id.noti_btn, "");

                            rv.setViewVisibility(R.id.noti_toggle_1_main, View.GONE);
                            rv.setInt(R.id.noti_toggle_1_main, "setGravity", Gravity.RIGHT);
                            rv.setInt(R.id.noti_toggle_1, "setBackgroundResource",
                                    R.drawable.a017_toggle_on_1);

                            rv.setInt(R.id.noti_btn, "setBackgroundResource", 0);
                            if (layoutId == R.layout.a000_noti_common) {
                                rv.setInt(R.id.noti_btn_wrapper, "setBackgroundResource", 0);
                            }

                            rv.setViewVisibility(R.id.noti_toggle_new, View.VISIBLE);
                            rv.setInt(R.id.noti_toggle_new, "setBackgroundResource",
                                    R.drawable.a018_notification_toggle_on);

                            // clicking on "Cancel" will cancel VPN connection.
                            Intent cancelIntent = ConnectionService.disconnectIntent(FreeVPNApplication
                                    .getInstance(), 22);
                            // Both the button (code 1005 * 100 + 3 = 100503) and the body (100505)
                            // start ConnectionService directly with its disconnect intent built
                            // from reason 22, so a tap cancels the attempt without opening any
                            // screen.
                            rv.setOnClickPendingIntent(
                                    R.id.noti_btn,
                                    PendingIntent.getService(FreeVPNApplication.getInstance(), from
                                                    * 100 + 3, cancelIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT));
                            // add default click pending intent
                            rv.setOnClickPendingIntent(
                                    R.id.content,
                                    PendingIntent.getService(FreeVPNApplication.getInstance(), from
                                                    * 100 + 5, cancelIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT));

                        }

                        break;
                    case 1006:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a003_notification_cmvpn);
                        // Only non-empty caller texts replace the layout's defaults. A missing
                        // buttonText hides the button entirely instead of leaving an empty one.
                        if (!TextUtils.isEmpty(params.title)) {
                            rv.setTextViewText(R.id.noti_title, params.title);
                        }
                        if (!TextUtils.isEmpty(params.subtitle)) {
                            rv.setTextViewText(R.id.noti_subtitle, params.subtitle);
                        }
                        if (!TextUtils.isEmpty(params.buttonText)) {
                            rv.setTextViewText(R.id.noti_btn, params.buttonText);
                        } else {
                            rv.setViewVisibility(R.id.noti_btn, View.GONE);
                        }
                        break;
                    case 1007:
                        // Ids 1007 to 1010 use fixed resource strings for icon, title, subtitle
                        // and button, and they differ only in which resources they pick.
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a001_notification_checkin2);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_openwifi_connect_title));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_openwifi_connect_sub));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_openwifi_connect_cta));
                        break;
                    case 1008:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a001_notification_checkin2);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_wifi_enhance_noti_title));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_shop_subtitle));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_mainpage_button_connect));
                        break;
                    case 1009:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a002_notification_event1);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_invite_title));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_noti_invite_subtitle));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_button_share));
                        break;
                    case 1010:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a003_notification_cmvpn);
                        rv.setTextViewText(R.id.noti_title, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_recall_noti_title));
                        rv.setTextViewText(R.id.noti_subtitle, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_recall_noti_subtitle));
                        rv.setTextViewText(R.id.noti_btn, FreeVPNApplication.getInstance()
                                .getResources()
                                .getString(R.string.vpn_mainpage_button_connect));
                        break;
                    case 1011:
                        rv.setImageViewResource(R.id.noti_icon, R.drawable.a004_notification_event_big);
                        // Same caller-text rules as 1006 but with the large event icon. The
                        // fallback path for this id ignores params and shows fixed strings
                        // instead.
                        if (!TextUtils.isEmpty(params.title)) {
                            rv.setTextViewText(R.id.noti_title, params.title);
                        }
                        if (!TextUtils.isEmpty(params.subtitle)) {
                            rv.setTextViewText(R.id.noti_subtitle, params.subtitle);
                        }
                        if (!TextUtils.isEmpty(params.buttonText)) {
                            rv.setTextViewText(R.id.noti_btn, params.buttonText);
                        } else {
                            rv.setViewVisibility(R.id.noti_btn, View.GONE);
                        }
                        break;
                    default:
                        break;
                }

                // On API 23+ the content background is painted with the app's color, except on
                // devices that pass the vendor checks named here. Devices that pass the first two
                // of those checks instead get smaller text on dense screens, and the remaining
                // devices keep the layout's own background and text sizes.
                if (Build.VERSION.SDK_INT >= 23 && !DeviceCheckUtil.isHuaweiDevice() && !DeviceUtils.isRedmiNote3() && !DeviceUtils.isEmui3OrHigher()) {
                    rv.setInt(
                            R.id.content,
                            "setBackgroundColor",
                            ContextCompat.getColor(context, R.color.notif_bg_color));
                } else if (DeviceCheckUtil.isHuaweiDevice() || DeviceUtils.isRedmiNote3()) {
                    new StringBuilder("density=").append(DisplayUtils.getScreenDensity());
                    DebugLog.flush();
                    // scale the text down on very dense screens
                    if (DisplayUtils.getScreenDensity() >= 4) {
                        DebugLog.flush();
                        // The title, subtitle and button are shrunk to the small dimensions
                        // converted to dp by DisplayUtils. API 16+ passes them with an explicit
                        // DIP unit, while older versions call setTextSize reflectively with the
                        // same number.
                        if (Build.VERSION.SDK_INT >= 16) {
                            rv.setTextViewTextSize(R.id.noti_title, TypedValue.COMPLEX_UNIT_DIP,
                                    DisplayUtils.getDimenAsDp(R.dimen.notif_title_text_size_small));
                            rv.setTextViewTextSize(R.id.noti_subtitle, TypedValue.COMPLEX_UNIT_DIP,
                                    DisplayUtils.getDimenAsDp(R.dimen.notif_subtitle_text_size_small));
                            rv.setTextViewTextSize(R.id.noti_btn, TypedValue.COMPLEX_UNIT_DIP,
                                    DisplayUtils.getDimenAsDp(R.dimen.notif_button_text_size_small));
                        } else {
                            rv.setFloat(R.id.noti_title, "setTextSize",
                                    DisplayUtils.getDimenAsDp(R.dimen.notif_title_text_size_small));
                            rv.setFloat(R.id.noti_subtitle, "setTextSize",
                                    DisplayUtils.getDimenAsDp(R.dimen.notif_subtitle_text_size_small));
                            rv.setFloat(R.id.noti_btn, "setTextSize",
                                    DisplayUtils.getDimenAsDp(R.dimen.notif_button_text_size_small));
                        }
                    }
                }
            }
            // Attaches the finished custom view; from here on the builder's title and text fields
            // are left unset for this path.
            notificationBuilder.setContent(rv);
        } catch (Exception e) {
            // Fallback used only after an exception in the layout code. Each id gets a plain
            // title, text and a large icon decoded from the same drawable its custom layout would
            // show, so the notification still carries readable content.
            switch (from) {
                case 1001:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a012_notification_time);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_notification_vip_time_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_notification_vip_time_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1002:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a013_notification_checkin);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_menu_settings_check_in));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_notification_check_in_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1003:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a001_notification_checkin2);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_wifi_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_wifi_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1004:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a014_notification_shopping);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_wifi_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_wifi_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1005:
                    // Only this id returns without posting anything when params is null and the
                    // layout code has failed.
                    if (params == null) {
                        return null;
                    }
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                                    .getResources(),
                            R.drawable.a000_notification_cmsvpn_logo);
                    notificationBuilder.setLargeIcon(appLogo);
                    notificationBuilder.setContentTitle("");
                    notificationBuilder.setContentText("");

                    // Only state 7 gets a title and speed line here. Every other state, 25
                    // included, keeps the empty title and text set just above.
                    if (params.connectionState == 7) {
                        if (!TextUtils.isEmpty(params.title)) {
                            notificationBuilder.setContentTitle(params.title);
                        }

                        if (params.showSpeed) {
                            if (!TextUtils.isEmpty(params.uploadSpeed) && !TextUtils.isEmpty(params.downloadSpeed)) {
                                notificationBuilder.setContentText("D:" + params.uploadSpeed + " - U:" + params.downloadSpeed);
                            }
                        }
                    }
                    break;
                case 1006:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a000_notification_cmsvpn_logo);
                    // Reads params without a null check, so 1006 needs a non-null params on this
                    // path as well.
                    if (!TextUtils.isEmpty(params.title)) {
                        notificationBuilder.setContentTitle(params.title);
                    }
                    if (!TextUtils.isEmpty(params.subtitle)) {
                        notificationBuilder.setContentText(params.subtitle);
                    }
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1007:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a001_notification_checkin2);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_openwifi_connect_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_openwifi_connect_sub));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1008:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a001_notification_checkin2);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_wifi_enhance_noti_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_shop_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1009:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a002_notification_event1);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_invite_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_noti_invite_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1010:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a003_notification_cmvpn);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_recall_noti_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance().getResources()
                            .getString(R.string.vpn_recall_noti_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                case 1011:
                    appLogo = BitmapFactory.decodeResource(FreeVPNApplication.getInstance()
                            .getResources(), R.drawable.a004_notification_event_big);
                    notificationBuilder.setContentTitle(FreeVPNApplication.getInstance()
                            .getString(R.string.vpn_noti_ac_insufficient_points_title));
                    notificationBuilder.setContentText(FreeVPNApplication.getInstance()
                            .getString(R.string.vpn_noti_ac_insufficient_points_subtitle));
                    notificationBuilder.setLargeIcon(appLogo);
                    break;
                default:
                    break;
            }
        }

        // Assigns the small icon and the activity that a tap on the notification body opens. The
        // entry_from extra tells the main activity which notification opened it, for example 3 for
        // the three Wi-Fi ids, where 1007 and 1008 differ only in "wifi_has_pass".
        switch (from) {
            case 1001:
                notificationBuilder.setSmallIcon(R.drawable.a005_notification_time_small);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", -1);
                break;
            case 1002:
                notificationBuilder.setSmallIcon(R.drawable.a006_notification_checkin_small);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", 2);
                break;
            case 1003:
                notificationBuilder.setSmallIcon(R.drawable.a007_notification_wifi);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", 3);
                break;
            case 1004:
                notificationBuilder.setSmallIcon(R.drawable.a008_notification_shopping_small);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", 4);
                break;
            case 1005:
                // The small icon resource is chosen by API level, 21 and above versus below, with
                // the same tap intent either way.
                if (Build.VERSION.SDK_INT >= 21) {
                    notificationBuilder.setSmallIcon(R.drawable.a009_notification_cmvpn_small);
                } else {
                    notificationBuilder.setSmallIcon(R.drawable.a000_notification_cmsvpn_logo);
                }
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", 5);
                break;
            case 1006:
                notificationBuilder.setSmallIcon(R.drawable.a011_notification_event);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        NotificationMissionActivity.class);
                // The caller's launchBehavior and giftId travel to NotificationMissionActivity, so
                // this id needs non-null params here too.
                notificationIntent.putExtra("launch_behavior", params.launchBehavior);
                notificationIntent.putExtra("gift_id", params.giftId);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 1007:
                notificationBuilder.setSmallIcon(R.drawable.a007_notification_wifi);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", 3);
                notificationIntent.putExtra("wifi_has_pass", false);
                break;
            case 1008:
                notificationBuilder.setSmallIcon(R.drawable.a007_notification_wifi);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(),
                        MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", 3);
                notificationIntent.putExtra("wifi_has_pass", true);
                break;
            case 1009:
                notificationBuilder.setSmallIcon(R.drawable.a010_notification_invite_friends);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(), ChooseInviteActivity.class);
                notificationIntent.putExtra("from", "from_noti");
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 1010:
                notificationBuilder.setSmallIcon(R.drawable.a009_notification_cmvpn_small);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The entry_from value comes from PullBackNotification at post time, and "connect"
                // true asks the main activity to start a connection.
                notificationIntent.putExtra("entry_from", PullBackNotification.getInstance().getAppOpenReportType());
                notificationIntent.putExtra("connect", true);
                break;
            case 1011:
                notificationBuilder.setSmallIcon(R.drawable.a011_notification_event);
                notificationIntent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("entry_from", 13);
                break;
            default:
                break;
        }

        // The request code is the id itself, and FLAG_UPDATE_CURRENT replaces the extras of an
        // earlier token with the same code. Re-posting an id therefore refreshes its tap intent
        // instead of keeping stale extras.
        PendingIntent intent = PendingIntent.getActivity(FreeVPNApplication.getInstance(), from,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Priority affects only versions before API 26; from 26 on, the channel's low importance
        // decides how the notification is presented.
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        // Id 1005 stays ongoing and survives a tap. 1006 survives a tap but can still be swiped
        // away. Every other id is removed when tapped.
        switch (from) {
            case 1005:
                notificationBuilder.setContentIntent(intent);
                notificationBuilder.setAutoCancel(false).setOngoing(true);
                // Only a positive caller timeout is applied, so the default of -1 keeps the status
                // notification until it is replaced or cancelled.
                if (params != null && params.timeout > 0) {
                    notificationBuilder.setTimeoutAfter(params.timeout);
                }
                notificationBuilder.build();
                break;
            case 1006:
                notificationBuilder.setContentIntent(intent);
                notificationBuilder.setAutoCancel(false).build();
                break;
            default:
                notificationBuilder.setContentIntent(intent);
                notificationBuilder.setAutoCancel(true).build();
                break;
        }

        Notification notification;
        // Below API 16 the deprecated getNotification produces the object; newer versions use
        // build.
        if (Build.VERSION.SDK_INT < 16) {
            notification = notificationBuilder.getNotification();
        } else {
            notification = notificationBuilder.build();
        }

        // keep the VPN notification ongoing
        if (from == 1005) {
            notification.flags |= 0x00000002;
        }

        // Posted under the id itself, which is the value cancelNotification and the alarm's cancel
        // extra use to remove it.
        notificationManager.notify(from, notification);
        return notification;
    }

    /**
     * Removes the notification posted under this id. It does nothing before the first instance has
     * set the static manager, and any exception from the system call is swallowed, so callers get
     * no signal of failure.
     */
    public static void cancelNotification(int from) {
        try {
            if (notificationManager != null) {
                notificationManager.cancel(from);
            }
        } catch (Exception ignore) { }
    }

    /**
     * Sends one NotiEvent per post, with the second argument fixed at 1. The type comes from the
     * id: fixed numbers for most ids, the caller's state for 1005 when it is positive,
     * PullBackNotification's type for 1010, and 0 for unknown ids.
     */
    private void reportNotification(int from, byte notiType) {
        String patterNotiExtra = "";
        switch (from) {
            case 1001:
                notiType = 1;
                break;
            case 1002:
                notiType = 2;
                break;
            case 1003:
                notiType = 3;
                break;
            case 1004:
                notiType = 4;
                patterNotiExtra = extra;
                break;
            // Keeps the state type of 10, 11 or 12 computed by buildAndNotify; a value of zero or
            // less becomes 5.
            case 1005:
                if (notiType <= 0) {
                    notiType = 5;
                }
                break;
            case 1006:
                notiType = 6;
                break;
            case 1007:
                notiType = 7;
                break;
            case 1008:
                notiType = 8;
                break;
            case 1009:
                notiType = 9;
                break;
            case 1010:
                notiType = PullBackNotification.getInstance().getNotiReportType();
                break;
            case 1011:
                notiType = 15;
                break;
            default:
                notiType = 0;
        }

        // The extra text is empty except for id 1004, which sends the instance's extra field as it
        // stands at this moment.
        NotiEvent report = new NotiEvent(notiType, (byte) 1, patterNotiExtra);
        report.send();
    }
}
