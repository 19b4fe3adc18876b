/*
 * Checks under Robolectric that creating the Application runs its main-process start. The test
 * checks that the singleton is the created app, the process counts as main and not service, the
 * first-launch and consent prefs are written, and two services are started in a fixed order.
 */
package com.cmcm.freevpn;

import android.app.Application;
import android.content.Intent;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeVPNApplicationTest {

    /** Robolectric creates the Application as Android does; onCreate runs the main-process start. */
    @Test
    public void applicationStartsAsMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame shows that getInstance returns the very object Robolectric created, not a
        // second instance.
        assertSame(app, FreeVPNApplication.getInstance());
        assertTrue(ProcessNameHelper.checkMainProcess());
        assertFalse(ProcessNameHelper.checkServiceProcess());
        // The first launch is recorded, and from then on consent is asked for.
        assertTrue(PrefHelper.getInstance().getLong("app_first_launch_time", 0) > 0);
        assertTrue(PrefHelper.getInstance().getBoolean("policy_gdpr_required", false));
        // The VPN connection service and the app's own service are started.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        // getNextStartedService hands out started services in start order, so the connection
        // service must have been started before FreeVPNService.
        assertEquals(ConnectionService.class.getName(), first.getComponent().getClassName());
        assertEquals(com.cmcm.freevpn.service.FreeVPNService.class.getName(), second.getComponent().getClassName());
    }
}
