/*
 * Looks up PackageInfo through the application's PackageManager, keeping a per-name cache in the
 * singleton. getPackageInfo and getPackageInfo2 read the map first and query the system on a miss.
 * getInstalledPackageInfo always queries.
 */
package com.cmcm.freevpn.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.freevpn.FreeVPNApplication;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Package lookups through the app's PackageManager; the installed packages found are kept.
 */
public final class PackageInfoCache {
    private static final PackageInfoCache INSTANCE = new PackageInfoCache();

    private final ConcurrentHashMap<String, PackageInfo> cache = new ConcurrentHashMap<>();

    public static PackageInfoCache getInstance() {
        return INSTANCE;
    }

    /** Looks the package up without the cache. */
    public static PackageInfo getInstalledPackageInfo(String packageName)
            throws PackageManager.NameNotFoundException {
        if (packageName == null) {
            // A null name fails the same way as an unknown package, so callers handle only one
            // exception.
            throw new PackageManager.NameNotFoundException();
        }
        return FreeVPNApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
    }

    public PackageInfo getPackageInfo2(String packageName) throws PackageManager.NameNotFoundException {
        // On a miss the lookup runs and its result is stored. A failed lookup throws before put,
        // so uninstalled names are never cached and are queried again next time. Cached entries
        // are never refreshed. Two threads missing at once may both query.
        PackageInfo info = packageName != null ? cache.get(packageName) : null;
        if (info == null) {
            info = getInstalledPackageInfo(packageName);
            cache.put(packageName, info);
        }
        return info;
    }

    public PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException {
        return getPackageInfo2(packageName);
    }
}
