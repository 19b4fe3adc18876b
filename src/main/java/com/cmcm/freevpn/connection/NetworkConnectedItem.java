/*
 * Records one network session, with its SSID, session id, start timestamp, duration and password
 * flag, serialised through JsonUtils.
 */
package com.cmcm.freevpn.connection;

import com.cmcm.freevpn.data.JsonUtils;

public class NetworkConnectedItem {
    public String netSSID;
    public String netSessionId;
    public long netStartTs;
    public long netDuration;
    public boolean netNeedPass;

    @Override
    public NetworkConnectedItem clone() {
        // Copies the item through a JSON round trip and returns null if that fails.
        NetworkConnectedItem clone = null;
        try {
            String json = JsonUtils.toJson(this);
            new JsonUtils();
            clone = JsonUtils.fromJson(json, NetworkConnectedItem.class);
        } catch (Exception e) {
        }
        return clone;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
