/*
 * Writes rows into the connection content provider through the application's ContentResolver, then
 * reads them back with ConnectionManager.getConnectedItems. network_info rows are keyed by _ID and
 * hold Wi-Fi sessions, while VPN sessions go in through connected_info_session. The tests check
 * that inserts replace rows with the same _ID, that a time window filters rows, and that the two
 * kinds of record stay in separate tables.
 */
package com.cmcm.freevpn.connection;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private static final Uri NETWORK = Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/network_info");

    /**
     * Builds a network_info row with a fixed duration of 60000. The pass flag is stored as 1 or 0
     * and comes back as netNeedPass.
     */
    private static ContentValues record(String id, String ssid, long start, boolean pass) {
        ContentValues values = new ContentValues();
        values.put("_ID", id);
        values.put("net_ssid", ssid);
        values.put("net_start", start);
        values.put("net_duration", 60000L);
        values.put("net_pass", pass ? 1 : 0);
        return values;
    }

    @Test
    public void insertedRecordsComeBackInTheirWindowAndInsertReplaces() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(NETWORK, record("s1", "home", 1000L, true));
        resolver.insert(NETWORK, record("s2", "cafe", 5000L, false));
        resolver.insert(NETWORK, record("s3", "late", 90000L, false));
        // Uses the same _ID as s2, so the insert replaces that row rather than adding a second
        // one.
        resolver.insert(NETWORK, record("s2", "cafe-renamed", 5000L, false));

        // In the window from 0 to 86400, s1 at 1000 and s2 at 5000 fall inside and s3 at 90000
        // falls outside. The result therefore has two items, with s1 first.
        List<NetworkConnectedItem> items = ConnectionManager.getInstance().getConnectedItems(0L, 86400L);
        assertEquals(2, items.size());
        assertEquals("s1", items.get(0).netSessionId);
        assertEquals("home", items.get(0).netSSID);
        assertTrue(items.get(0).netNeedPass);
        assertEquals(60000L, items.get(0).netDuration);
        assertEquals("cafe-renamed", items.get(1).netSSID);
    }

    @Test
    public void connectionRecordsGoToTheirOwnTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues session = new ContentValues();
        session.put("_ID", "c1");
        session.put("region_id", "us");
        session.put("start_time", 2000L);
        // Inserted through connected_info_session and counted through connected_info with a
        // region_id filter. The count of 1 shows that both URIs reach the same rows.
        resolver.insert(Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/connected_info_session"), session);
        // The VPN session adds nothing to the Wi-Fi items.
        assertEquals(0, ConnectionManager.getInstance().getConnectedItems(0L, 86400L).size());
        assertEquals(1, resolver.query(Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/connected_info"),
                null, "region_id = ?", new String[]{"us"}, null).getCount());
    }
}
