/*
 * Decides whether the app has usage-stats access and routes permission requests. When access
 * exists, handlePermissionRequest opens the target screen directly. Otherwise it registers,
 * through UsageStatsPermission, an action to run once access appears, then opens the system
 * usage-access settings. hasUsageAccess needs two checks to pass: an app-op or direct-query check
 * in hasUsageStatsAccess, then a three-day stats query in hasRecentUsageStats. The device mode and
 * the cached-success flag are static and shared by every call in the process.
 */
package com.cmcm.freevpn.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.ProcessNameHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.AppListSettingActivity;
import com.cmcm.freevpn.util.ActivityUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

public final class UsageAccessHelper {

    /* Remembers that usage stats were returned once, so a later empty result is re-checked. */
    private static boolean usageAccessCached = false;

    /**
     * 0 means not yet decided, 1 a normal device and 2 a listed model whose stats are queried
     * directly. A non-zero "problem_devices" preference can replace it.
     */
    private static int problemDeviceMode = 0;

    private static boolean isLollipopOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Compared against the lowercased Build.MODEL in hasUsageStatsAccess. Listed models take the
     * direct-query path.
     */
    private static final HashSet<String> problemModels = new HashSet<String>(
            Arrays.asList("e2303", "e2306", "e2353", "e2312", "e2333", "e2363")
    );

    /**
     * Types 0 and 1 lead to the app list with auto-enable off, 3 to the app list with it on, and 2
     * and 4 to the main activity. Any other value does nothing.
     */
    public static void handlePermissionRequest(int permType) {
        switch (permType) {
            case 0:
            case 1: {
                if (!hasUsageAccess()) {
                    // Without access, this registers the matching action and opens settings. With
                    // access, it goes straight to the app list.
                    launchAccessSettings(false);
                } else {
                    openAppListSettings(false);
                }
            }
            break;
            case 2:
            case 4: {
                // This intent is only started by StartActivityAction once access is granted, not
                // here.
                Intent shortcundIntent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                shortcundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcundIntent.putExtra("title_type", 8);
                // Type 4 maps to entry 110 and type 2 to 109.
                int entryFrom = permType == 4 ? 110 : 109;
                shortcundIntent.putExtra("entry_from", entryFrom);
                startActivityForPermission(shortcundIntent);
            }
            break;
            case 3: {
                if (!hasUsageAccess()) {
                    launchAccessSettings(true);
                } else {
                    openAppListSettings(true);
                }
            }
            break;
        }
    }

    /**
     * The "activityPage" extra travels as the poller's saved intent, but the enable and disable
     * actions never read it.
     */
    private static void launchAccessSettings(boolean isEnable) {
        Class<? extends PermissionAction> actionClass = isEnable? EnableAppListAction.class: DisableAppListAction.class;
        Intent pendingIntent = new Intent();
        pendingIntent.putExtra("activityPage", 3);
        // Polling is requested before the settings screen opens. Title type -1 adds no title_type
        // extra there.
        UsageStatsPermission.requestPermission(actionClass, pendingIntent);
        showUsageAccessSettings(FreeVPNApplication.getInstance(), -1);
    }

    public static void startActivityForPermission(Intent pendingIntent) {
        UsageStatsPermission.requestPermission(StartActivityAction.class, pendingIntent);
        // Title type 8 goes to the settings intent and to the toggle command sent after it.
        showUsageAccessSettings(FreeVPNApplication.getInstance(), 8);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsAccess(Context context) {
        boolean granted = false;
        if (isLollipopOrLater()) {
            boolean usePivot = false;
            // Once the mode is decided, it can be replaced by a non-zero "problem_devices"
            // preference. This only happens when ProcessNameHelper.checkServiceProcess() is false.
            if (0 != problemDeviceMode) {
                if (!ProcessNameHelper.checkServiceProcess()) {
                    int prefDeviceMode = PrefHelper.getInstance().getInt("problem_devices", 0);
                    if (0 != prefDeviceMode) {
                        problemDeviceMode = prefDeviceMode;
                    }
                }

                if (2 == problemDeviceMode) {
                    usePivot = true;
                }
            } else {
                // The first call decides the mode from the model. "E2303" lowercases to "e2303",
                // which is in the set, giving 2; any unlisted model gives 1.
                String Model = android.os.Build.MODEL;
                Model = Model.toLowerCase();
                problemDeviceMode = problemModels.contains(Model) ?
                    2 : 1;
                if (2 == problemDeviceMode) {
                    usePivot = true;
                }
            }
            if (usePivot) {
                // On known problem models the app-op check is unreliable, so query the stats directly.
                try {
                    final long now = System.currentTimeMillis();
                    UsageStatsManager mUsageStatsManager =
                            (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                    // The window reaches back by SystemClock.uptimeMillis(), the time since boot
                    // minus deep sleep. With 2 hours of uptime, it queries the last 2 hours.
                    List<UsageStats> startMinuteStats =
                            mUsageStatsManager.queryUsageStats(
                                    UsageStatsManager.INTERVAL_BEST,
                                    now - SystemClock.uptimeMillis(),
                                    now);
                    // Counts as granted when the result is non-null and is not the
                    // Collections.emptyList() instance. A success sets the cached flag.
                    granted = startMinuteStats != null &&
                            startMinuteStats != Collections.<UsageStats>emptyList();
                    if (granted) {
                        usageAccessCached = true;
                    } else if (usageAccessCached) {
                        // GregorianCalendar months are zero-based, so month 1 is February.
                        Calendar calendarFrom = new GregorianCalendar(1970, 1, 1);
                        Calendar calendarTo = new GregorianCalendar(2100, 1, 1);
                        List<UsageStats> timeStats = mUsageStatsManager.queryUsageStats(
                                UsageStatsManager.INTERVAL_YEARLY,
                                calendarFrom.getTimeInMillis(),
                                calendarTo.getTimeInMillis());
                        granted = (timeStats != null &&
                                timeStats != Collections.<UsageStats>emptyList());
                        if (!granted) {
                            usageAccessCached = false;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    // Normal devices read the app-op mode for OPSTR_GET_USAGE_STATS. Any mode
                    // other than MODE_ALLOWED, MODE_DEFAULT included, gives false.
                    AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            android.os.Process.myUid(), context.getPackageName());
                    granted = (mode == AppOpsManager.MODE_ALLOWED);
                } catch (Throwable ignored) {
                }
            }
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop there is no usage-access permission to grant, so access is assumed.
            granted = true;
        }
        return granted;
    }

    /**
     * Requires stats from the last three days (3 × DAY_IN_MILLIS = 259,200,000 ms). Access without
     * recent recorded use therefore still fails.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasRecentUsageStats(Context context) {
        boolean granted = false;
        if (isLollipopOrLater()) {
            final long now = System.currentTimeMillis();
            UsageStatsManager mUsageStatsManager =
                    (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            try {
                List<UsageStats> startMinuteStats =
                        mUsageStatsManager.queryUsageStats(
                                UsageStatsManager.INTERVAL_BEST,
                                now - DateUtils.DAY_IN_MILLIS * 3,
                                now);
                granted = !(startMinuteStats == null || startMinuteStats == Collections.<UsageStats>emptyList());
            } catch (Exception e) {
            }
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            granted = true;
        }
        return granted;
    }

    public static boolean hasUsageAccess() {
        // Short-circuits, so the three-day query runs only after the first check passes.
        return hasUsageStatsAccess(FreeVPNApplication.getInstance()) && hasRecentUsageStats(FreeVPNApplication.getInstance());
    }

    private static void showUsageAccessSettings(Context context, int titleType) {
        // The usage-access settings action exists only from Lollipop on, so older releases open
        // nothing and send no commands.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (titleType != -1)
            intent.putExtra("title_type", titleType);
        boolean started = false;
        if (context != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            started = ActivityUtils.startActivitySafely(context, intent);
        }
        // Both commands go to the service only after the settings activity actually started. The
        // toggle gets the title type, or -1 when none was added.
        if (started) {
            com.cmcm.freevpn.intent.VpnServiceIntents.sendToggleCommand(true,
                    intent.hasExtra("title_type") ? intent.getIntExtra("title_type", 0) : -1);
            Intent smartLockIntent = com.cmcm.freevpn.intent.VpnServiceIntents.createCommandIntent(61);
            smartLockIntent.putExtra("tutorial_type", 3);
            smartLockIntent.putExtra("title_type", 0);
            smartLockIntent.putExtra("tutorial_step", 2);
            smartLockIntent.putExtra("enable", true);
            com.cmcm.freevpn.intent.VpnServiceIntents.startServiceSafely(smartLockIntent);
        }
    }

    /**
     * Starts the saved intent from the application context. For types 2 and 4, that intent already
     * carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static class StartActivityAction implements PermissionAction {
        @Override
        public final void perform(Intent pendingIntent) {
            FreeVPNApplication.getInstance().startActivity(pendingIntent);
        }
    }

    /**
     * Ignores the saved intent and opens the app list with auto-enable on. DisableAppListAction
     * below does the same with it off.
     */
    public static class EnableAppListAction implements PermissionAction {
        @Override
        public final void perform(Intent pendingIntent) {
            openAppListSettings(true);
        }
    }

    public static class DisableAppListAction implements PermissionAction {
        @Override
        public final void perform(Intent pendingIntent) {
            openAppListSettings(false);
        }
    }

    /**
     * The flag becomes the auto-enable extra. When it is true, the auto-connect switch is turned
     * on and "first_enter_auto_conn_list" is cleared before the activity starts.
     */
    public static void openAppListSettings(final boolean isFromWhichTab) {

        Intent intent2AutoConnList = new Intent();
        intent2AutoConnList.setClass(FreeVPNApplication.getInstance(), AppListSettingActivity.class);
        intent2AutoConnList.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // NEW_TASK is needed because the activity is started from the application context.
        intent2AutoConnList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2AutoConnList.putExtra(AppListSettingActivity.getEntryFromKey(),
                AppListSettingActivity.getPermSuccessAction());
        intent2AutoConnList.putExtra(AppListSettingActivity.getAutoEnableKey(), isFromWhichTab);

        if(isFromWhichTab)
        {
            PrefHelper.getInstance().setAutoConnectSwitch(true);
            PrefHelper.getInstance().putBoolean("first_enter_auto_conn_list",
                    false);
        }
        ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent2AutoConnList);
    }
}
