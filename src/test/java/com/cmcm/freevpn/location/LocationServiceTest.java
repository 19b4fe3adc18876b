/*
 * Starts LocationService while ServiceProcess runs and waits until LocationCache holds a location
 * that LocationInfo.parse accepts. It then checks that the fields came from the ClientInfoServer
 * handler and that exactly one request reached it. tearDown stops ServiceProcess even when the
 * test fails.
 */
package com.cmcm.freevpn.location;

import com.taltezo.essential.ServiceProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ClientInfoServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @After
    public void tearDown() throws Exception {
        ServiceProcess.stop();
    }

    @Test
    public void locationLookedUpByTheReplacementIsCachedForTheAdRequests() throws Exception {
        ClientInfoServer server = StubServer.start().handler("/client-info");
        // The request count is taken first, so only this test's lookup is counted.
        int before = server.requests();
        // no location permission and no fix here, so the service asks the client-info service that
        // cloud config names
        ServiceProcess.start();
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Polls until the cached value parses. A null result means nothing has been cached yet, or
        // the value could not be parsed.
        ServiceProcess.await(() -> LocationInfo.parse(LocationCache.Companion.readCachedLocation()) != null);
        LocationInfo info = LocationInfo.parse(LocationCache.Companion.readCachedLocation());
        assertEquals("US", info.countryCode);
        assertEquals("127.0.0.1", info.ip);
        assertEquals(37.422, info.latitude, 1e-6);
        assertEquals(before + 1, server.requests());
    }
}
