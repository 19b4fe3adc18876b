package com.cmcm.freevpn.connection;

import android.database.Cursor;
import android.net.Uri;

import com.cmcm.freevpn.FreeVPNApplication;

import java.util.ArrayList;

/**
 * Reads the connection history that ConnectionProvider keeps.
 */
public final class ConnectionManager {
    static final Uri NETWORK_INFO_URI = Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/network_info");

    static final Uri CONNECTED_INFO_URI = Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/connected_info");

    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * The network records that started in [startTime, endTime), oldest first; an empty list when
     * there are none or the provider cannot be read.
     */
    public ArrayList<NetworkConnectedItem> getConnectedItems(long startTime, long endTime) {
        ArrayList<NetworkConnectedItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = FreeVPNApplication.getInstance().getContentResolver().query(NETWORK_INFO_URI, null,
                    "net_start >= ? AND net_start < ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                    "net_start ASC");
            while (cursor != null && cursor.moveToNext()) {
                NetworkConnectedItem item = new NetworkConnectedItem();
                item.netSessionId = cursor.getString(cursor.getColumnIndex("_ID"));
                item.netSSID = cursor.getString(cursor.getColumnIndex("net_ssid"));
                item.netStartTs = cursor.getLong(cursor.getColumnIndex("net_start"));
                item.netDuration = cursor.getLong(cursor.getColumnIndex("net_duration"));
                item.netNeedPass = cursor.getInt(cursor.getColumnIndex("net_pass")) != 0;
                items.add(item);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * The VPN sessions (connected_info) that started in [startTime, endTime), oldest first; an
     * empty list when there are none or the provider cannot be read.
     */
    public ArrayList<ConnectedItem> getConnectedSessions(long startTime, long endTime) {
        ArrayList<ConnectedItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = FreeVPNApplication.getInstance().getContentResolver().query(CONNECTED_INFO_URI, null,
                    "start_time >= ? AND start_time < ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                    "start_time ASC");
            while (cursor != null && cursor.moveToNext()) {
                ConnectedItem item = new ConnectedItem();
                item.sessionId = cursor.getString(cursor.getColumnIndex("_ID"));
                item.regionId = cursor.getString(cursor.getColumnIndex("region_id"));
                item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                item.download = cursor.getLong(cursor.getColumnIndex("download"));
                item.upload = cursor.getLong(cursor.getColumnIndex("upload"));
                item.wifiSsid = cursor.getString(cursor.getColumnIndex("wifi_ssid"));
                item.sourceApp = cursor.getString(cursor.getColumnIndex("source_app"));
                item.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                items.add(item);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
