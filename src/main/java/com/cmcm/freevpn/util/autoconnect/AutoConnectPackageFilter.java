/*
 * Tests an installed package three ways: the system flag in its ApplicationInfo, a granted
 * INTERNET permission, and a match against a fixed list of package prefixes. The two static tests
 * work from a PackageInfo, while the prefix test is an instance method that works from a name over
 * the same static list. Combining the three answers into an offer is left to the caller.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.freevpn.FreeVPNApplication;

/**
 * Which installed apps the auto-connect list offers: every user app, and the system apps that
 * reach the internet and are user-facing (browsers, mail, video, chat), matched by package prefix.
 */
public class AutoConnectPackageFilter {
    /**
     * Entries ending in a dot match a whole namespace. The others match by plain startsWith, so
     * "com.whatsapp" also matches "com.whatsapp.w4b".
     */
    private static final String[] PREFIXES = {
            "com.android.chrome", "com.android.browser", "com.sec.android.app.sbrowser",
            "com.google.android.youtube", "com.google.android.gm", "com.google.android.apps.",
            "com.android.vending", "com.facebook.", "com.whatsapp", "com.twitter."
    };

    public static boolean isSystemApp(PackageInfo info) {
        ApplicationInfo app = info != null ? info.applicationInfo : null;
        // A null info, or one without applicationInfo, counts as not a system app.
        return app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean hasInternetPermission(PackageInfo info) {
        if (info == null) {
            return false;
        }
        PackageManager pm = FreeVPNApplication.getInstance().getPackageManager();
        // INTERNET is a normal permission, granted at install, so this reads as granted whenever
        // the package's manifest requests it.
        return pm.checkPermission(Manifest.permission.INTERNET, info.packageName) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPrefixMatched(String packageName) {
        if (packageName != null) {
            for (String prefix : PREFIXES) {
                if (packageName.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
