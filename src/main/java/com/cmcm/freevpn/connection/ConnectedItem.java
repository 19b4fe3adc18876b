/*
 * Describes one connection session: region, source app, Wi-Fi name, start time, duration and byte
 * counts. The contract's app-record accessors read these fields.
 */
package com.cmcm.freevpn.connection;

import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.ui.contract.ConnectHistoryContract;
import com.cmcm.freevpn.util.DateUtils2;

public class ConnectedItem implements ConnectHistoryContract.AppRecord {

    public String sessionId;
    public String regionId;
    public long upload;
    public long download;
    public long duration;
    public String sourceApp;
    public String wifiSsid;
    public long startTime;

    @Override
    public ConnectedItem clone() {
        ConnectedItem clone = null;
        try {
            String json = JsonUtils.toJson(this);
            new JsonUtils();
            clone = JsonUtils.fromJson(json, ConnectedItem.class);
        } catch (Exception e) {
        }
        return clone;
    }

    public long getDateIntTag() {
        return DateUtils2.toDateKey(startTime);
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getTraffic() {
        // Traffic is download plus upload bytes.
        return download + upload;
    }

    @Override
    public String getPackageName() {
        // The source app field doubles as the record's package name.
        return sourceApp;
    }
}
