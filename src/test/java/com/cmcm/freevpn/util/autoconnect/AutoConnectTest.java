/*
 * Checks how FreeVPNService reacts to the app in front. Setup turns auto-connect on, lists two
 * packages, saves a single Japan region, clears recorded services, starts FreeVPNService and puts
 * the launcher in front. Each test then moves an app to the foreground with a usage event. It
 * checks for a ConnectionService start with source 14 and for the ConnectADBackground overlay. The
 * full test also runs the service process, ConnectionService and the engine until connected.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.service.FreeVPNService;
import com.cmcm.freevpn.ui.TestCloud;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.google.gson.Gson;
import com.taltezo.essential.ServiceProcess;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.util.LazyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import de.blinkt.openvpn.core.OpenVPNService;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-connect as the app runs it: FreeVPNService watches the app in front (usage events), and an
 * app of the saved list starts the VPN connect (source 14) under the connecting overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {
    /**
     * Listed first in the saved auto-connect list.
     */
    private static final String LISTED = "com.example.browser";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);   // the user has allowed the VPN
        PrefHelper.getInstance().setAutoConnectSwitch(true);
        // Zero leaves no recent user disconnect on record, so a listed app is not snoozed.
        PrefHelper.getInstance().putLong("user_disconnect_time", 0L);
        PrefHelper.getInstance().setAutoConnEnabledList(LISTED + ",com.example.mail");
        // A one-region list whose recommended and only region is "jp", so the connect intent has
        // to name "jp".
        OvpnRegionList regions = new Gson().fromJson("{\"rec_region\":\"jp\",\"region\":[{\"id\":\"jp\",\"name\":\"Japan\","
                + "\"phone_country_code\":\"81\",\"iso_code\":\"JP\",\"quality\":2,\"quota\":0}]}", OvpnRegionList.class);
        RegionManager.INSTANCE.updateProfiles(regions, false);
        PrefHelper.getInstance().setRegionProfile(ServerInfo.toJson(RegionManager.INSTANCE.getProfile("jp")));
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services the app started on its own
        }
        // FreeVPNService is the watcher; it must be running before any foreground change.
        Robolectric.buildService(FreeVPNService.class).create().startCommand(0, 1);
        // A launcher in front as the baseline makes the later move of a listed app a change.
        bringToFront("com.android.launcher3");
    }

    @After
    public void tearDown() {
        // Gives the controller state 0 and drains the looper, so nothing it posted runs in the
        // next test.
        AutoConnectController.getInstance().onStateChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bringToFront(String packageName) throws InterruptedException {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped with the current wall-clock time; the sleep after it lets the clock
        // move past that stamp before the service reads events.
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(5);   // usage events are on the wall clock: let it pass the event
        // Two seconds of looper time lets the service's posted work see the new foreground app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Drains recorded started services and returns the first ConnectionService start whose
     * connectSource is 14, or null when there is none. Every intent read is dropped, so a second
     * call cannot find the same one.
     */
    private Intent connectIntent() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ConnectionService.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("connectSource", -1) == 14) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Views added through the window manager, which is where the overlay card appears.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The service process as ConnectionServiceTest sets it up: API replacement, login, VPN engine stand-in. */
    private ServiceController<ConnectionService> startServiceProcess() throws Exception {
        StubServer.start();
        ServiceProcess.start();
        // As in AppSession, an empty default means the API host has not yet been fetched.
        ServiceProcess.await(() -> !CloudConfigReader.getString("cm_vpn", "cloud_production_api_host", "").isEmpty());
        TestCloud.resetSingletons();
        // INSTANCE is a LazyValue; its private value field is nulled by reflection, after
        // TestCloud.resetSingletons has run.
        Field holder = AutoConnectController.class.getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Field value = LazyValue.class.getDeclaredField("value");
        value.setAccessible(true);
        value.set(holder.get(null), null);   // a controller listening to the new ConnectionInfoManager
        // A random UUID gives a new user on each run; both the user info and the token pair are
        // saved as a logged-in app keeps them.
        LoginInfo login = VpnCloudService.getInstance().loginByUuid(UUID.randomUUID().toString()).blockingFirst();
        PrefHelper.getInstance().setUserInfo(login.getUserInfo());
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        PrefHelper.getInstance().setToken(token);
        // The engine is stored in the field for the test and teardown; only its binder is
        // registered for the START_SERVICE bind.
        engine = Robolectric.buildService(OpenVPNService.class).create();
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OpenVPNService.class), engine.get().onBind(bind));
        // Created but not started; the test delivers the auto-connect intent to it itself.
        return Robolectric.buildService(ConnectionService.class).create();
    }

    @Test
    public void listedAppInFrontEndsOnAConnectedVpnUnderTheOverlay() throws Exception {
        ServiceController<ConnectionService> service = startServiceProcess();
        try {
            bringToFront(LISTED);

            Intent connect = connectIntent();
            assertEquals("jp", connect.getStringExtra("regionId"));
            assertEquals(LISTED, connect.getStringExtra("app"));
            // The overlay is up as soon as the connect starts, before any connection exists.
            assertTrue(overlays().stream().anyMatch(view -> view instanceof ConnectADBackground));

            // Start id 2 delivers the auto-connect intent to the running service.
            service.withIntent(connect).startCommand(0, 2);
            ServiceProcess.await(() -> startedEngine() != null);
            engine.withIntent(startedEngine).startCommand(0, 1);
            ServiceProcess.await(() -> ConnectionInfoManager.getInstance().state == 7);
            // connected: the card says so for the ad time, then closes with a toast
            ServiceProcess.await(() -> overlays().stream().noneMatch(view -> view instanceof ConnectADBackground));
            assertEquals("VPN connected", ShadowToast.getTextOfLatestToast());
        } finally {
            service.destroy();
            engine.get().processDied();
            ServiceProcess.stop();
            TestCloud.resetSingletons();
            PrefHelper.getInstance().writeValue("free_vpn_user_info_v2", "");   // logged out again
            PrefHelper.getInstance().writeValue("free_vpn_login_token", "");
            StubServer.stop();
        }
    }

    /**
     * Set by startServiceProcess; only the full connect test uses it.
     */
    private ServiceController<OpenVPNService> engine;
    /**
     * Keeps the engine's launch intent once found, because each intent drained from the recorded
     * list is gone for good.
     */
    private Intent startedEngine;

    /**
     * Skips intents with the START_SERVICE action, which are binds, and returns the first other
     * OpenVPNService start; later calls return the cached one.
     */
    private Intent startedEngine() {
        Intent next;
        while (startedEngine == null && (next = shadowOf(app).getNextStartedService()) != null) {
            if (!OpenVPNService.START_SERVICE.equals(next.getAction()) && next.getComponent() != null
                    && next.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
                startedEngine = next;
            }
        }
        return startedEngine;
    }

    @Test
    public void unlistedAppDoesNothing() throws Exception {
        // Counted first because overlays left by earlier tests may still be present.
        int before = overlays().size();
        bringToFront("com.example.game");

        assertNull(connectIntent());
        assertEquals(before, overlays().size());
    }

    @Test
    public void listedAppSoonAfterAUserDisconnectOnlyShowsTheSnooze() throws Exception {
        // After the timer reset the listed app gets no connect and no new overlay, only a toast
        // that counts down to resuming.
        AutoConnectController.resetAutoConnectTimer();
        int before = overlays().size();
        bringToFront(LISTED);

        assertNull(connectIntent());
        assertEquals(before, overlays().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auto-connect resumes in"));
    }
}
