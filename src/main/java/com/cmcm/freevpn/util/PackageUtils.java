/*
 * Wraps the application's PackageManager for lookups by package name, and every lookup catches its
 * own exceptions and returns a fallback instead of throwing. Icons and launch intents fall back to
 * null, and labels fall back to the package name. pm() fetches the manager from the application
 * instance on each call, so nothing is held between calls. splitToSet turns a comma-joined package
 * list back into an ordered set.
 */
package com.cmcm.freevpn.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PackageUtils {
    private PackageUtils() {
    }

    /**
     * Looked up again on every call rather than cached, so the application instance must exist
     * before any method here runs.
     */
    private static PackageManager pm() {
        return FreeVPNApplication.getInstance().getPackageManager();
    }

    /** The app's icon, or null when the package is not installed. */
    public static Drawable getAppIcon(String packageName) {
        try {
            return pm().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's label; the package name itself when it has none or is not installed. */
    public static String getAppLabel(String packageName) {
        if (packageName == null) {
            return "";
        }
        try {
            // The info comes from PackageInfoCache, not PackageManager. If getPackageInfo2 returns
            // null, the field access throws and the catch returns the package name.
            ApplicationInfo info = PackageInfoCache.getInstance().getPackageInfo2(packageName).applicationInfo;
            CharSequence label = info != null ? pm().getApplicationLabel(info) : null;
            // Example: an installed package whose label is empty gives back its own package name
            // unchanged.
            return TextUtils.isEmpty(label) ? packageName : label.toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    /**
     * Same result as getAppLabel, including "" for a null name.
     */
    public static String getAppNameFromPkgName(String packageName) {
        return getAppLabel(packageName);
    }

    /** The launcher intent of the package, null if it has none. */
    public static Intent getLaunchIntent(String packageName) {
        try {
            return pm().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /** Splits a comma-joined package list, e.g. "a,b" gives {a, b}; empty items are dropped. */
    public static Set<String> splitToSet(String joined) {
        // LinkedHashSet keeps first-seen order and drops repeats, so " a, b ,a" gives {a, b}.
        Set<String> set = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(joined)) {
            for (String item : joined.split(",")) {
                if (item.trim().length() > 0) {
                    set.add(item.trim());
                }
            }
        }
        return set;
    }
}
