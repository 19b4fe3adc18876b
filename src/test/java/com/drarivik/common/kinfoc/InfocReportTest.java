/*
 * Sends report events through KInfocClient and reads them back, decoded, from the /kinfoc handler
 * of StubServer. The tests check that nothing leaves before consent, that a record made while the
 * server is down waits in the cache directory until power is connected, and that the daily and
 * coexist reports go out only once. setUp starts the server, clears its records, marks the network
 * as Wi-Fi and starts the service process. Tests wait with ServiceProcess.await or settle, because
 * records arrive asynchronously. giveConsent must run before any record is expected at the server.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.CoexistReporter;
import com.cmcm.freevpn.report2.MenuEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltezo.essential.ServiceProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubserver.InfocServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfocReportTest {
    private InfocServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // handler returns the recorder for the /kinfoc path; clear drops any records an earlier
        // test left in it.
        server = StubServer.start().handler("/kinfoc");
        server.clear();
        // on Wi-Fi (not metered), normal records go out at once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceProcess.start();
    }

    @After
    public void tearDown() throws Exception {
        // Starts the server again in case a test stopped it, then stops the service process.
        StubServer.start();
        ServiceProcess.stop();
    }

    /** What the consent dialog's positive button does (gdpr.GDPR). */
    private static void giveConsent() {
        // Sets both the stored consent and KInfocClient's enable.
        PrefHelper.getInstance().setPolicyGdprEnabled(true);
        KInfocClient.enable();
    }

    private int firebaseEvents(String name) {
        int count = 0;
        // Counts logged Firebase events with this name whose action field is 4, the only MenuEvent
        // the test that uses this sends.
        for (Bundle event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            count += name.equals(event.getString("event_name")) && event.getShort("action") == 4 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eventAfterConsentArrivesDecodedWithItsFields() throws Exception {
        giveConsent();
        // MenuEvent 2 must arrive in its own table with action "2", and the common table must
        // carry the app's package, channel and version.
        new MenuEvent((byte) 2).send();
        ServiceProcess.await(() -> !server.records("cmvpn_menu").isEmpty());
        InfocServer.Record record = server.records("cmvpn_menu").get(0);
        assertEquals("2", record.fields.get("action"));
        InfocServer.Record common = server.records("cmvpn_public").get(0);
        assertEquals("com.cmcm.freevpn", common.fields.get("pkgname"));
        assertEquals("10", common.fields.get("channel_key"));
        assertEquals("10631014", common.fields.get("version"));
        assertTrue(server.rejected().isEmpty());
    }

    @Test
    public void nothingIsSentBeforeConsent() throws Exception {
        // The count is taken before the send because FirebaseAnalytics keeps events from earlier
        // tests. settle lets pending work finish, after which neither the server nor Firebase may
        // show the event.
        int before = firebaseEvents("cmvpn_menu");
        new MenuEvent((byte) 4).send();
        ServiceProcess.settle();
        assertTrue(server.records().isEmpty());
        assertEquals(before, firebaseEvents("cmvpn_menu"));

        // After consent the same event must go out exactly once.
        giveConsent();
        new MenuEvent((byte) 4).send();
        ServiceProcess.await(() -> server.records("cmvpn_menu").size() == 1);
    }

    @Test
    public void recordMadeWhileServerIsDownIsCachedAndSentOnPowerConnected() throws Exception {
        giveConsent();
        // With the server stopped the send fails, and the record must appear as a single file in
        // cache/infoc.
        StubServer.stop();
        new MenuEvent((byte) 16).send();
        File cache = new File(app.getCacheDir(), "infoc");
        ServiceProcess.await(() -> cache.list() != null && cache.list().length == 1);

        // A new handler is taken from the restarted server. ACTION_POWER_CONNECTED triggers the
        // flush, which must both deliver the record and empty the cache.
        server = StubServer.start().handler("/kinfoc");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ServiceProcess.await(() -> server.records("cmvpn_menu").size() == 1 && cache.list().length == 0);
        assertEquals("16", server.records("cmvpn_menu").get(0).fields.get("action"));
    }

    @Test
    public void dailyActiveReportGoesOutOnceADay() throws Exception {
        giveConsent();
        // not reported yet, and no channel wait running (the prefs may hold an earlier test's times)
        PrefHelper.getInstance().putLong("ac_report_time", 0L);
        PrefHelper.getInstance().putLong("gpchannel_report_dtime", 0L);
        PrefHelper.getInstance().setBypassVpnSwitch(false);
        // The first run must send one main-data record and one bypass record, and with the bypass
        // switch off the bypass record's action must be 5.
        new ReportRunnable().run();
        ServiceProcess.await(() -> server.records("cmvpn_maindata").size() == 1 && server.records("cmvpn_bypass_vpn").size() == 1);
        assertEquals("5", server.records("cmvpn_bypass_vpn").get(0).fields.get("action"));

        // A second run must send nothing new; settle lets it finish before the count is checked.
        new ReportRunnable().run();
        ServiceProcess.settle();
        assertEquals(1, server.records("cmvpn_maindata").size());
    }

    @Test
    public void coexistingVpnAppsAreReportedOnceADay() throws Exception {
        giveConsent();
        // An extra installed package with version 7 is the coexisting app the report must name,
        // with its package name and version as fields.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.fastvpn";
        other.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(other);
        // Resetting the last report time to 0 makes the first call due.
        PrefHelper.getInstance().putLong("coexist_report_time", 0L);
        CoexistReporter.reportCoexistApps();
        ServiceProcess.await(() -> server.records("cmvpn_pkg_monitor").size() == 1);
        assertEquals("com.example.fastvpn", server.records("cmvpn_pkg_monitor").get(0).fields.get("pkg_name"));
        assertEquals("7", server.records("cmvpn_pkg_monitor").get(0).fields.get("pkg_ver"));

        // A repeat call right after the first adds no record.
        CoexistReporter.reportCoexistApps();
        ServiceProcess.settle();
        assertEquals(1, server.records("cmvpn_pkg_monitor").size());
    }
}
