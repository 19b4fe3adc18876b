/*
 * Describes one VPN server and ranks it for selection. A server is available when its level is 0
 * or ConnectStats says its region is under the limit. compareTo puts optimal servers first, then
 * available ones, then the rest, and getCost is 0 when the server is available and its level
 * otherwise. Each availability check reads connection stats from preferences.
 */
package com.cmcm.freevpn.server;

import com.google.gson.Gson;

public class ServerInfo implements Comparable {
    public int newUserLimit = 999;
    public int limit = 999;
    public String name;
    public String address;
    public String country;
    public String code;
    public int ping;
    private int level;

    // optimal servers first, then available ones, then the rest
    @Override
    public int compareTo(Object another) {
        ServerInfo other = (ServerInfo) another;
        // Ranks are 0, 1 and 2 and are subtracted, so an available server compared with an optimal
        // one gives 1 - 0 = 1 and sorts after it. Equal ranks return 0, and ping plays no part.
        return (isOptimal() ? 0 : isAvailable() ? 1 : 2) - (other.isOptimal() ? 0 : other.isAvailable() ? 1 : 2);
    }

    public ServerInfo(String name, String address, String country, String code, int ping, int level, int newUserLimit, int limit) {
        this.name = name;
        this.address = address;
        this.country = country;
        this.code = code;
        this.ping = ping;
        this.level = level;
        this.newUserLimit = newUserLimit;
        this.limit = limit;
    }

    public static String toJson(ServerInfo info) {
        return new Gson().toJson(info);
    }

    @Override
    public String toString() {
        return toJson(this);
    }

    public final int getCost() {
        return isAvailable() ? 0 : level;
    }

    public final boolean isAvailable() {
        return level == 0 || ConnectStats.isUnderLimit(this);
    }

    private boolean isOptimal() {
        // The name must be non-null here.
        return name.startsWith("optimal:");
    }

    public final int getPriorityGroup() {
        if (isAvailable()) {
            return 1;
        } else {
            return 2;
        }
    }
}
