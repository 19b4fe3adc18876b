/*
 * Counts VPN connections per region and decides whether a server is still under its daily
 * connection limit. recordConnect bumps a lifetime connect-count pref and a per-region counter in
 * a ConnectStats object kept through PrefHelper, and stamps the connect time. isUnderLimit reads
 * the same object, clears the counters once the last connect is not today, and compares the region
 * count with the server's limit. It uses newUserLimit instead while the user is new by both days
 * and connect count. Two static flags remember for the process's life that a new-user quota was
 * reached.
 */
package com.cmcm.freevpn.server;

import android.text.format.DateUtils;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.DateUtils2;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ConnectStats {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("last_connect_time")
    public Long lastConnectTime = 0L;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("server_stats")
    public Map<String, Integer> serverStats = new HashMap<String, Integer>();

    /**
     * Once set to true, these flags stay true for the process, because nothing in this class sets
     * them back to false.
     */
    private static boolean dayQuotaReached = false;
    private static boolean countQuotaReached = false;

    public static void recordConnect(String serverRegion) {
        PrefHelper prefs = PrefHelper.getInstance();
        // This lifetime total is never reset daily and feeds the new-user connect-count check.
        prefs.putInt("connect_count", prefs.getInt("connect_count", 0) + 1);
        ConnectStats stats = PrefHelper.getInstance().getConnectStats();
        stats.lastConnectTime = System.currentTimeMillis();
        serverRegion = trimRegion(serverRegion);
        // Only isUnderLimit resets counts from an earlier day, and it keys off lastConnectTime.
        // Once the line above stamps today, any older counts still stored are added to rather than
        // cleared.
        if (stats.serverStats.containsKey(serverRegion)) {
            stats.serverStats.put(serverRegion, stats.serverStats.get(serverRegion) + 1);
        } else {
            stats.serverStats.put(serverRegion, 1);
        }
        PrefHelper.getInstance().setConnectStats(stats);
    }

    public static boolean isUnderLimit(ServerInfo server) {
        ConnectStats stats = PrefHelper.getInstance().getConnectStats();
        // The isEmpty guard avoids a pref write when there is nothing to clear. The initial
        // lastConnectTime of 0 is never today.
        if (!DateUtils.isToday(stats.lastConnectTime) && !stats.serverStats.isEmpty()) {
            stats.serverStats.clear();
            PrefHelper.getInstance().setConnectStats(stats);
        }
        // A null server name trims to "", which then has its own counter.
        String region = trimRegion(server.name);
        int count = 0;
        if (stats.serverStats.get(region) != null) {
            count = stats.serverStats.get(region);
        }

        int limit;
        boolean isNewUserByDays = false;
        boolean isNewUserByConnectCount = false;
        boolean isNewUser = false;

        // a user is new while within the configured days and connect count
        if (dayQuotaReached) {
            isNewUserByDays = false;
        } else {
            // With the default of 0 days, any non-negative day gap marks the user as not new. A
            // missing first-launch pref reads as 0 milliseconds.
            int expiredDays = CloudConfigReader.getInt("cm_vpn", "new_user_day_count", 0);
            int daysBetween = DateUtils2.daysBetween(new Date(PrefHelper.getInstance().getLong("app_first_launch_time", 0L)), new Date(System.currentTimeMillis()));
            // With 3 configured days and a first launch 2 days ago, 2 < 3, so the user still
            // counts as new by days.
            if (daysBetween >= expiredDays) {
                dayQuotaReached = true;
                isNewUserByDays = false;
            } else {
                isNewUserByDays = true;
            }
        }

        if (isNewUserByDays) {
            if (countQuotaReached) {
                isNewUserByConnectCount = false;
            } else {
                int connectQuotaCount = CloudConfigReader.getInt("cm_vpn", "new_user_connect_count", 1000);
                // The connect-count check runs only while the user is new by days, and it is
                // skipped once countQuotaReached is set.
                if (PrefHelper.getInstance().getInt("connect_count", 0) >= connectQuotaCount) {
                    countQuotaReached = true;
                    isNewUserByConnectCount = false;
                } else {
                    isNewUserByConnectCount = true;
                }
            }
        } else {
            isNewUserByConnectCount = false;
        }

        if (isNewUserByDays && isNewUserByConnectCount) {
            isNewUser = true;
        } else {
            isNewUser = false;
        }

        if (isNewUser) {
            limit = server.newUserLimit;
        } else {
            limit = server.limit;
        }

        // The comparison is strict: 5 connects against a limit of 5 gives false.
        return count < limit;
    }

    /**
     * Cuts at the last hyphen, so "jp-tokyo-1" becomes "jp-tokyo". A name without a hyphen is
     * unchanged, and null becomes "".
     */
    private static String trimRegion(String region) {
        if (region == null) {
            region = "";
        } else {
            int idx = region.lastIndexOf("-");
            if (idx != -1) {
                region = region.substring(0, idx);
            }
        }
        return region;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
