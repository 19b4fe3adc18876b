/*
 * Inspects running processes through ActivityManager to find which apps are in front, and whether
 * any package besides this app is running. Two RunningAppProcessInfo fields that the public SDK
 * does not expose are read by reflection. Their Field objects are cached in static fields, and
 * fixed fallback values are used when reflection fails. getRecentAppComponents fills a list with
 * at most two components, and isOnlyAppRunning stores its answer in a static field so later calls
 * skip the process scan.
 */
package com.cmcm.freevpn.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.cmcm.freevpn.FreeVPNApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * CachedRunningApps
 */
public final class RunningAppsHelper {
    private static Field flagsField;
    private static Field processStateField = null;
    private static ComponentName foregroundComponent = null;
    private static ComponentName launcherComponent = null;
    /**
     * Returned as the only entry when the KITKAT-or-older shortcut in getRecentAppComponents
     * applies, instead of scanning the processes.
     */
    private static final ComponentName RECENTS_COMPONENT = new ComponentName("com.android.systemui", "recents.RecentsActivity");

    // reads the hidden "flags" field, falling back to flag 4
    private static int getProcessFlags(ActivityManager.RunningAppProcessInfo process) {
        // A null process or a failed reflection leaves 4, so the (flags & 4) tests in
        // getRecentAppComponents pass whenever the field cannot be read.
        int flags = 4;
        if (process != null) {
            try {
                if (flagsField == null) {
                    flagsField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("flags");
                }
                flags = flagsField.getInt(process);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignore) {
            }
        }
        return flags;
    }

    private static int getProcessState(ActivityManager.RunningAppProcessInfo process) {
        // Below Lollipop this returns 2 without reflection, so the state == 2 check in
        // getRecentAppComponents passes for every process there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 2;
        }
        // processState field is not part of the public SDK
        if (processStateField == null) {
            try {
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (process != null) {
            if (processStateField != null) {
                try {
                    return processStateField.getInt(process);
                } catch (IllegalAccessException e) {
                    // cannot get field value ,just use default state
                    e.printStackTrace();
                }
            }
        }
        // Fallback for a null process or an unreadable field; 3 fails the state == 2 test, so such
        // processes are skipped on Lollipop and later.
        return 3;
    }

    /**
     * Returns null when activityManager is null or no processes are reported; otherwise returns
     * the given list, or a new one if it was null, cleared and refilled.
     */
    public static List<ComponentName> getRecentAppComponents(ActivityManager activityManager, List<ComponentName> componentLists) {
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && appProcesses.size() > 0) {
            if (componentLists == null) {
                componentLists = new ArrayList<>();
            }
            // A list supplied by the caller is reused, so its earlier contents are lost.
            componentLists.clear();
            // use recents app instead of this method
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && appProcesses.get(0).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !DeviceUtils.isSamsungNote() && (getProcessFlags(appProcesses.get(0)) & 4) > 0) {
                componentLists.add(RECENTS_COMPONENT);
            } else {
                for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                    if (process == null) {
                        continue;
                    }
                    // A process counts only if its flags have bit 4 set, its importance reason
                    // code is 0, its state is 2, and it is foreground or visible.
                    boolean hasFlag = (getProcessFlags(process) & 4) > 0;
                    if (hasFlag && process.importanceReasonCode == 0 && getProcessState(process) == 2) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            String packageName;
                            // Uses the first package of the process, falling back to the process
                            // name when it has no packages, or for the settings process when
                            // DeviceUtils.isHtc is true.
                            if (process.pkgList != null && process.pkgList.length > 0
                                    && !(DeviceUtils.isHtc() && process.processName.toLowerCase().equals("com.android.settings"))) {
                                packageName = process.pkgList[0];
                            } else {
                                packageName = process.processName;
                            }
                            // This process name is kept only when it is in the foreground, not
                            // when it is merely visible.
                            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                    process.processName.equalsIgnoreCase("com.tencent.mobileqq")) {
                                continue;
                            } else {
                                // The package name serves as both the package and the class of the
                                // component.
                                componentLists.add(new ComponentName(packageName, packageName));
                            }
                        }
                    }
                    // Stops at two entries; with fewer matches the loop ends and the partial list
                    // is returned.
                    if (componentLists.size() >= 2) {
                        return componentLists;
                    }
                }
            }
        } else {
            componentLists = null;
        }
        return componentLists;
    }

    // 0: not checked yet, 1: other apps running, 2: only this app running
    private static int cachedCheckResult = 0;

    public static boolean isOnlyAppRunning() {
        if (cachedCheckResult != 0) {
            return 2 == cachedCheckResult;
        }

        Context context = FreeVPNApplication.getInstance().getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
            if (lists != null && lists.size() > 0) {
                boolean otherAppRunning = false;
                for (ActivityManager.RunningAppProcessInfo process : lists) {
                    if (process != null) {
                        String pkn;
                        if (process.pkgList != null && process.pkgList.length > 0
                                && !(DeviceUtils.isHtc() && process.processName.toLowerCase().equals("com.android.settings"))) {
                            pkn = process.pkgList[0];
                        } else {
                            pkn = process.processName;
                        }
                        // Any process whose first package or name differs from this app's package,
                        // ignoring case, counts as another app.
                        if (!pkn.equalsIgnoreCase(FreeVPNApplication.getInstance().getPackageName())) {
                            otherAppRunning = true;
                        }
                    }
                }
                // Cached only when the process list is non-empty; otherwise the method returns
                // true below without caching, so the next call checks again.
                cachedCheckResult = otherAppRunning ? 1 : 2;

                return !otherAppRunning;
            }
        }
        return true;
    }
}
