/*
 * Sorts PackageInfo objects by comparing their package names with a StringOrderComparator built
 * from the given list.
 */
package com.cmcm.freevpn.util;

import android.content.pm.PackageInfo;

import java.util.Comparator;
import java.util.List;

/**
 * Orders packages by the index of their name in the given list; others come last.
 */
public final class PackageInfoOrderComparator implements Comparator<PackageInfo> {
    private final StringOrderComparator order;

    public PackageInfoOrderComparator(List<String> packageOrder) {
        this.order = new StringOrderComparator(packageOrder);
    }

    @Override
    public int compare(PackageInfo a, PackageInfo b) {
        // Both arguments must be non-null; only their packageName fields are compared.
        return order.compare(a.packageName, b.packageName);
    }
}
