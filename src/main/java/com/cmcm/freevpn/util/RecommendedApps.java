/*
 * Builds app recommendation lists from fixed catalogs, checking which packages are installed
 * through PackageInfoCache. pickRecommended turns a catalog of AppItem entries into at most three
 * picks, preferring installed apps and marking them installed. That flag then decides whether an
 * item's tracking key is its package name or its display name. The social helpers return the
 * installed packages from a fixed package list, sorted by a comparator built from that list, and
 * takeFirstThree trims such a list.
 */
package com.cmcm.freevpn.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.freevpn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * RecommendApps
 */

public final class RecommendedApps {

    /**
     * Installed items come first in catalog order, then uninstalled items that have a URL, up to
     * three in total. Example: with A installed, B uninstalled without a URL, C and D uninstalled
     * with URLs and E installed, the result is A, E, C; with only A installed it is A, C, D.
     */
    public static ArrayList<AppItem> pickRecommended(ArrayList<AppItem> appItems) {
        ArrayList<AppItem> result = new ArrayList<>();
        ArrayList<AppItem> uninstalledApps = new ArrayList<>();

        int countInstalled = 0;
        for (AppItem item : appItems) {
            if (findPackageInfo(item.packageName) == null) {
                if (item.url != null) {
                    uninstalledApps.add(item);
                }
            } else {
                // Mutates the caller's item; nothing here clears the flag, so an item reused after
                // its app is removed still reads as installed.
                item.installed = true;
                result.add(item);
                countInstalled++;
                // Returns as soon as three installed apps are found, skipping the rest of the
                // catalog.
                if (countInstalled >= 3) {
                    return result;
                }
            }
        }
        // The free slots left, capped by how many uninstalled items with a URL were collected.
        int uninstalledInResult = 3 - result.size();
        if (uninstalledInResult > uninstalledApps.size()) {
            uninstalledInResult = uninstalledApps.size();
        }
        for (int i = 0; i < uninstalledInResult; i++) {
            result.add(uninstalledApps.get(i));
        }
        return result;
    }

    // ---------- INNER CLASS -----------
    public static final class AppItem {
        private String displayName;
        String packageName;
        String url;
        boolean installed;
        int iconRes;
        int colorRes;

        private AppItem(String displayName, String packageName, String url, int iconRes, int colorRes) {
            this.displayName = displayName;
            this.packageName = packageName;
            this.url = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
            this.iconRes = iconRes;
            this.colorRes = colorRes;
        }

        /**
         * Leaves url null and the icon and color ids 0, so pickRecommended offers such an item
         * only when its package is installed.
         */
        private AppItem(String displayName, String packageName) {
            this.displayName = displayName;
            this.packageName = packageName;
        }

        /**
         * Installed items are tracked by package name, others by display name.
         */
        public String getTrackingKey() {
            return installed ? packageName : displayName;
        }

        @Override
        public String toString() {
            return "Name:" + displayName + ", pkg:" + packageName + ", url:" + url + ", isInstalled:" + installed;
        }
    }
    // ---------- INNER CLASS -----------

    private static ArrayList<String> filterInstalled(ArrayList<String> packages, int topNum, StringOrderComparator orderComparator) {
        // Keeps packages whose lookup succeeds, in input order, and stops once topNum are found;
        // the kept ones are then sorted with the comparator. A lookup that throws
        // NameNotFoundException counts as not installed.
        ArrayList<String> orderedAll = new ArrayList<>();
        int counter = 0;
        for (String pkg : packages) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = PackageInfoCache.getInstance().getPackageInfo2(pkg);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (packageInfo != null) {
                orderedAll.add(pkg);
                if (++counter >= topNum) {
                    break;
                }
            }
        }     // end-for
        // sort by the order specified in the social array
        Collections.sort(orderedAll, orderComparator);
        return orderedAll;
    }


    public static final String[] SOCIAL_PACKAGES = {
            "com.whatsapp",
            "com.google.android.youtube",
            "com.facebook.katana",
            "jp.naver.line.android",
            "com.facebook.lite",
            "org.telegram.messenger",
            "com.facebook.orca",
            "com.twitter.android",
            "com.viber.voip",
            "kik.android",
            "com.bbm",
            "com.google.android.gm",
            "com.skype.raider",
            "com.google.android.talk",
            "com.tencent.mm",
            "com.snapchat.android",
            "com.imo.android.imoim",
            "com.tumblr",
            "com.kakao.talk",
    };

    /**
     * Returns a new ArrayList on each call, so callers may modify it without affecting the array.
     */
    public static ArrayList<String> getSocialPackages() {
        return new ArrayList<>(Arrays.asList(SOCIAL_PACKAGES));
    }

    public static ArrayList<String> getInstalledSocialPackages() {
        final ArrayList<String> socialArrayList = getSocialPackages();
        final StringOrderComparator orderComparator = new StringOrderComparator(socialArrayList);

        // Passes the full list size as topNum, so every installed social package is kept.
        return filterInstalled(socialArrayList, socialArrayList.size(), orderComparator);
    }

    /**
     * With three or more entries, returns a new three-element list; with fewer, returns the very
     * list passed in, so changes to the result affect the caller's list.
     */
    public static ArrayList<String> takeFirstThree(ArrayList<String> apps) {
        if (apps.size() >= 3) {
            return new ArrayList<>(apps.subList(0, 3));
        }
        return apps;
    }

    /**
     * The first four entries carry URLs and icons and can be recommended whether installed or not;
     * the rest use the two-argument constructor and appear only when installed.
     */
    public static ArrayList<AppItem> getShoppingApps() {
        ArrayList<AppItem> apps = new ArrayList<>();
        apps.add(new AppItem("Amazon Shopping", "com.amazon.mShop.android.shopping", "https://www.amazon.com/", R.string.iconfont_shopicon_amazon, R.color.icon_amazon_bg_color));
        apps.add(new AppItem("e-bay", "com.ebay.mobile", "http://www.ebay.com/", R.string.iconfont_shopicon_ebay, R.color.icon_ebay_bg_color));
        apps.add(new AppItem("Walmart", "com.walmart.android", "https://www.walmart.com/", R.string.iconfont_shopicon_walmart, R.color.icon_walmart_bg_color));
        apps.add(new AppItem("ASOS", "com.asos.app", "http://www.asos.com/", R.string.iconfont_shopicon_asos, R.color.icon_asos_bg_color));
        apps.add(new AppItem("Target", "com.target.ui"));
        apps.add(new AppItem("BestBuy", "com.bestbuy.android"));
        apps.add(new AppItem("Kohl\u2019s", "com.kohls.mcommerce.opal"));
        apps.add(new AppItem("JCPenney", "com.jcp"));
        apps.add(new AppItem("Macy\u2019s", "com.macys.android"));
        apps.add(new AppItem("K-mart ", "com.kmart.android"));
        apps.add(new AppItem("Sephora", "com.sephora"));
        apps.add(new AppItem("Newegg", "com.newegg.app"));
        return apps;
    }

    public static ArrayList<AppItem> getFashionApps() {
        ArrayList<AppItem> apps = new ArrayList<>();
        apps.add(new AppItem("superdry", "", "http://www.superdry.com/", R.string.iconfont_shopicon_superdry, R.color.icon_superdry_bg_color));
        apps.add(new AppItem("A&F", "com.abercrombie.abercrombie", "https://www.abercrombie.com.tw/", R.string.iconfont_shopicon_aandf, R.color.icon_a_and_f_bg_color));
        apps.add(new AppItem("Hollister", "com.abercrombie.hollister", "https://www.hollisterco.com.tw/", R.string.iconfont_shopicon_hollister, R.color.icon_hollister_bg_color));
        return apps;
    }

    /**
     * Returns null instead of throwing when the package is not found.
     */
    public static PackageInfo findPackageInfo(String packageName) {
        try {
            return PackageInfoCache.getInstance().getPackageInfo2(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing, just return null
            return null;
        }
    }

    /**
     * Uses the static getInstalledPackageInfo rather than the instance lookup used by
     * findPackageInfo, and also returns null when the package is not found.
     */
    public static PackageInfo getPackageInfoDirect(String packageName) {
        try {
            PackageInfoCache.getInstance();
            return PackageInfoCache.getInstalledPackageInfo(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // not found, just return null
            return null;
        }
    }

    /**
     * INSTANCE is created when getInstance first touches this holder class, so class
     * initialization makes creation lazy.
     */
    private static final class RecommendedAppsHolder {
        private static RecommendedApps INSTANCE = new RecommendedApps();
    }

    public static RecommendedApps getInstance() {
        return RecommendedAppsHolder.INSTANCE;
    }

    private RecommendedApps() {

    }
}
