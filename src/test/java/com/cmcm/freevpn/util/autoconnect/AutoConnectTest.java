package com.cmcm.freevpn.util.autoconnect;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.service.FreeVPNService;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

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
    private static final String LISTED = "com.example.browser";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefHelper.getInstance().setAutoConnectSwitch(true);
        PrefHelper.getInstance().putLong("user_disconnect_time", 0L);
        PrefHelper.getInstance().setAutoConnEnabledList(LISTED + ",com.example.mail");
        OvpnRegionList regions = new Gson().fromJson("{\"rec_region\":\"us\",\"region\":[{\"id\":\"us\",\"name\":\"United States\","
                + "\"phone_country_code\":\"310\",\"iso_code\":\"US\",\"quality\":1,\"quota\":0}]}", OvpnRegionList.class);
        RegionManager.INSTANCE.updateProfiles(regions, false);
        PrefHelper.getInstance().setRegionProfile(ServerInfo.toJson(RegionManager.INSTANCE.getProfile("us")));
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services the app started on its own
        }
        Robolectric.buildService(FreeVPNService.class).create().startCommand(0, 1);
        bringToFront("com.android.launcher3");
    }

    @After
    public void tearDown() {
        AutoConnectController.getInstance().onStateChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bringToFront(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(packageName, ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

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

    private List<View> overlays() {
        return shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getViews();
    }

    @Test
    public void listedAppInFrontConnectsUnderTheOverlay() {
        bringToFront(LISTED);

        Intent connect = connectIntent();
        assertEquals("us", connect.getStringExtra("regionId"));
        assertEquals(LISTED, connect.getStringExtra("app"));
        boolean adCard = false;
        for (View view : overlays()) {
            adCard |= view instanceof ConnectADBackground;
        }
        assertTrue(adCard);
        assertTrue(AutoConnectController.getInstance().adPending);
    }

    @Test
    public void unlistedAppDoesNothing() {
        int before = overlays().size();
        bringToFront("com.example.game");

        assertNull(connectIntent());
        assertEquals(before, overlays().size());
    }

    @Test
    public void listedAppSoonAfterAUserDisconnectOnlyShowsTheSnooze() {
        AutoConnectController.resetAutoConnectTimer();
        int before = overlays().size();
        bringToFront(LISTED);

        assertNull(connectIntent());
        assertEquals(before, overlays().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auto-connect resumes in"));
    }
}
