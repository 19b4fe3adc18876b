/*
 * Reads versionName through PackageInfoCache; any exception, a missing package info included,
 * yields an empty string.
 */
package com.cmcm.freevpn.util;

import com.cmcm.freevpn.FreeVPNApplication;

public final class AppVersion {
    private AppVersion() {
    }

    /** The installed app's versionName, "" if it cannot be read. */
    public static String getAppVersionName() {
        try {
            String name = PackageInfoCache.getInstance()
                    .getPackageInfo2(FreeVPNApplication.getInstance().getPackageName()).versionName;
            // A package with no versionName also yields an empty string, so callers never get
            // null.
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }
}
