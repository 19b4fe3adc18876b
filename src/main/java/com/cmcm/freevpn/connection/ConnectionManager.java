/*
 * Reads two tables of the connection content provider through the application's ContentResolver
 * and turns each row into an item object. Both public methods query a half-open time window
 * through queryWindow, walk the cursor and copy columns by name. Any exception ends the walk
 * silently: rows already copied are still returned, and the cursor is always closed.
 */
package com.cmcm.freevpn.connection;

import android.database.Cursor;
import android.net.Uri;

import com.cmcm.freevpn.FreeVPNApplication;

import java.util.ArrayList;

/**
 * Reads the connection history that ConnectionProvider keeps.
 */
public final class ConnectionManager {
    /**
     * Package-visible, not private, so other classes of this package can use the same URIs.
     */
    static final Uri NETWORK_INFO_URI = Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/network_info");

    static final Uri CONNECTED_INFO_URI = Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/connected_info");

    /**
     * Created eagerly when the class loads; the class keeps no per-call state, so one instance
     * serves every caller.
     */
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
            // Filters on net_start, so a record belongs to the window where it started even if it
            // runs past endTime.
            cursor = queryWindow(NETWORK_INFO_URI, "net_start", startTime, endTime);
            while (cursor != null && cursor.moveToNext()) {
                NetworkConnectedItem item = new NetworkConnectedItem();
                item.netSessionId = cursor.getString(cursor.getColumnIndex("_ID"));
                item.netSSID = cursor.getString(cursor.getColumnIndex("net_ssid"));
                item.netStartTs = cursor.getLong(cursor.getColumnIndex("net_start"));
                item.netDuration = cursor.getLong(cursor.getColumnIndex("net_duration"));
                // Any non-zero net_pass value, not just 1, marks the network as needing a
                // password.
                item.netNeedPass = cursor.getInt(cursor.getColumnIndex("net_pass")) != 0;
                items.add(item);
            }
        } catch (Exception e) {
        } finally {
            // Runs whether the loop finished or threw, so the provider's cursor is never left
            // open.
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
            // Same window rule as getConnectedItems, applied to start_time.
            cursor = queryWindow(CONNECTED_INFO_URI, "start_time", startTime, endTime);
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

    /** The rows of a table whose time column lies in [startTime, endTime), oldest first. */
    private static Cursor queryWindow(Uri uri, String timeColumn, long startTime, long endTime) {
        // Both bounds go in as selection arguments, not pasted into the SQL, and rows are sorted
        // on the same column. startTime 1000 and endTime 2000 match 1000 through 1999; a row at
        // 2000 falls in the next window. A null cursor is treated by the callers as no rows.
        return FreeVPNApplication.getInstance().getContentResolver().query(uri, null,
                timeColumn + " >= ? AND " + timeColumn + " < ?",
                new String[]{String.valueOf(startTime), String.valueOf(endTime)}, timeColumn + " ASC");
    }
}
