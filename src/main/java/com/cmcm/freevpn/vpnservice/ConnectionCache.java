/*
 * Keeps an in-memory history of at most ten VPN connections, newest first. The list keeps the
 * order and the map, keyed by the uuid string, gives lookup. Both collections are static and are
 * touched only inside synchronized static methods, so the two stay in step.
 */
package com.cmcm.freevpn.vpnservice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cache for vpn connection history
 */
public final class ConnectionCache {
    private static HashMap<String, VpnConnectionInfo> connectionMap = new HashMap<>();
    private static ArrayList<VpnConnectionInfo> connectionList = new ArrayList<>();

    /**
     * Sets connectTime on the passed object on every call. The object is stored only when its uuid
     * string is not yet a key, so a repeated uuid keeps its place in the list.
     */
    public synchronized static void addConnection(VpnConnectionInfo connection) {
        if (connection == null) {
            return;
        }
        connection.connectTime = System.currentTimeMillis();
        if (!connectionMap.containsKey(connection.uuid.toString())) {
            connectionMap.put(connection.uuid.toString(), connection);
            connectionList.add(0, connection);
        }
        // Each call adds at most one entry, so dropping the last (oldest) entry once brings an
        // eleventh entry back down to ten.
        if (connectionList.size() > 10) {
            VpnConnectionInfo c = connectionList.get(connectionList.size() - 1);
            if (connectionMap.containsKey(c.uuid.toString())) {
                connectionMap.remove(c.uuid.toString());
            }
            connectionList.remove(connectionList.size() - 1);
        }
    }

    public synchronized static VpnConnectionInfo getConnection(String uid) {
        if (!TextUtils.isEmpty(uid) && connectionMap.containsKey(uid)) {
            return connectionMap.get(uid);
        }
        return null;
    }
}
