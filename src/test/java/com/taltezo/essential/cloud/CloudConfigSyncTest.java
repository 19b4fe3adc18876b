/*
 * Checks cloud-config reads against the stub server: values present when the Application starts,
 * defaults for a missing key or bucket, and a refresh that follows a locale-change broadcast in
 * the service process, seen both by a RefreshListener and by the banner preference.
 */
package com.taltezo.essential.cloud;

import android.content.Intent;

import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.pref.PrefHelper;
import com.taltezo.essential.ServiceProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CloudConfigServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigSyncTest {
    private CloudConfigServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test so the server is already up when the first test's
        // Application starts, which the first test's assertions rely on; setUp calls start() again
        // only to get the config handler.
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The handler's put calls set what the "/cloudconfig" path serves, per app, bucket and
        // key.
        server = StubServer.start().handler("/cloudconfig");
    }

    @After
    public void tearDown() throws Exception {
        // Put back into main-process state after every test, so the next test's Application starts
        // without this one's singletons.
        ServiceProcess.stop();
    }

    @Test
    public void appStartSyncsAndReadsServedValuesAndMissingKeyGivesDefault() throws Exception {
        // FreeVPNApplication has started (main process) with the server up: config came with it
        assertEquals("http://127.0.0.1:8089", CloudConfig.INSTANCE.getApiHost());
        assertEquals("http://127.0.0.1:8089", CloudConfigReader.getString("cm_vpn", "location_api_host", ""));
        // A key that does not exist in an existing bucket falls back to the given default, 42.
        assertEquals(42, CloudConfigReader.getInt("cm_vpn", "no_such_key", 42));
        // An existing key looked up under a bucket that does not exist also gives the default, 7L,
        // so a lookup matches on bucket and key together.
        assertEquals(7L, CloudConfigReader.getLong("no_such_bucket", "location_api_host", 7L));
    }

    @Test
    public void changedValueReachesListenerAfterLocaleChange() throws Exception {
        // Served before start() so the first sync in the service process already sees 1; await
        // then waits until the preference shows it.
        server.put("free_vpn", "cm_vpn", "show_block_friday_banner", 1);
        ServiceProcess.start();
        ServiceProcess.await(() -> PrefHelper.shouldShowBlockFridayBanner());
        AtomicInteger refreshed = new AtomicInteger();
        CloudConfigReader.RefreshListener listener = refreshed::incrementAndGet;
        // Registered only after the first sync, so the counter reflects refreshes from the
        // broadcast onward.
        CloudConfigReader.addListener(listener);
        try {
            server.put("free_vpn", "cm_vpn", "show_block_friday_banner", 0);
            // Sent through the Application so registered receivers get it; it is delivered on the
            // main looper, which await's idleFor steps run.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            ServiceProcess.await(() -> refreshed.get() > 0);
            assertTrue(!PrefHelper.shouldShowBlockFridayBanner());
        } finally {
            // Removed in finally so the listener does not outlive the test when an assertion
            // fails.
            CloudConfigReader.removeListener(listener);
        }
    }
}
