package com.cmcm.freevpn.ui.view;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.accountplan.UserPlanService;
import com.cmcm.freevpn.cloud.RegionListFunc;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.ui.ConnectionInfoResultActivity;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.vpnservice.VpnApiWrapper;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.VpnTaskManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.vm.shadowsocks.core.LocalVpnService;

import io.reactivex.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.OpenVPNService;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VPN tab against the API replacement and the VPN engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainConnectionViewTest {
    private Application app;
    private Activity activity;
    private MainConnectionView page;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        AppSession.start("connect-page-device-01");
        // The user has already allowed the app's VPN.
        ShadowVpnService.setPrepareResult(null);
        VpnCloudService cloud = VpnCloudService.getInstance();
        OvpnRegionList regions = cloud.applyErrorRetry(Observable.just(SyncLock.LOCK).flatMap(new RegionListFunc(cloud))).blockingFirst();
        RegionManager.instance.updateProfiles(regions, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new MainConnectionView(activity, false);
        page.setActivity(activity);
        activity.setContentView(page);
        page.onRefresh();
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void connectButtonConnectsAndDisconnectOpensResultPage() throws Exception {
        page.findViewById(R.id.connect_profile_inner).performClick();

        // The page connects to the region it shows (the saved one, else the recommended one).
        ServerInfo region = page.region;
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(region.name, start.getStringExtra("regionId"));
        assertEquals(region.address, ((android.widget.TextView) page.findViewById(R.id.start_profile)).getText().toString());
        // The service and the VPN engine stand-in run as Android would run them for these intents.
        ServiceController<OpenVPNService> openVpn = Robolectric.buildService(OpenVPNService.class).create();
        Intent engineBind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(engineBind,
                new ComponentName(app, OpenVPNService.class), openVpn.get().onBind(engineBind));
        ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConnectionService.class), service.get().onBind(start));
        VpnServiceManager.getInstance().bindService();
        service.startCommand(0, 1);
        Intent engineStart = awaitStarted(OpenVPNService.class, LocalVpnService.class);
        if (engineStart.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
            openVpn.withIntent(engineStart).startCommand(0, 1);
        } else {
            Robolectric.buildService(LocalVpnService.class, engineStart).create().startCommand(0, 1);
        }
        await(() -> page.mTextConnected.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.mConnectingInfoIdleText.getVisibility());
        assertEquals(app.getString(R.string.vpn_mainpage_button_tap_disconnect), page.connect_profile.getText().toString());
        // The rings and bubbles around the button are drawn, and a ring's clip ends with the ring.
        assertFalse(page.mHeartBeatView1.willNotDraw());
        assertFalse(page.mBubbleSpread.willNotDraw());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ClipCanvas canvas = new ClipCanvas();
        page.mHeartBeatView1.draw(canvas);
        assertTrue(canvas.clips > 0);
        assertEquals(0, canvas.unsavedClips);

        page.findViewById(R.id.btn_tap_to_disconnect).performClick();
        service.withIntent(awaitStarted(ConnectionService.class)).startCommand(0, 2);
        await(() -> page.mTextDisconnected.getVisibility() == View.VISIBLE
                && shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectionInfoResultActivity.class.getName(), result.getComponent().getClassName());
        NetworkStats session = JsonUtils.fromJson(result.getStringExtra("CONNECTION_INFO_EVENT"), NetworkStats.class);
        assertEquals(region.name, session.regionId);
        assertTrue(session.duration > 0);
    }

    @Test
    public void pickedRegionIsSavedAndConnected() throws Exception {
        ServerInfo other = null;
        for (ServerInfo info : RegionManager.getProfiles()) {
            if (!info.name.equals(RegionManager.instance.getSavedProfileId())) {
                other = info;
            }
        }
        Intent data = new Intent().putExtra("profile_id", other.name);
        assertTrue(page.onPageActivityResult(MainConnectionView.REQUEST_REGION, Activity.RESULT_OK, data));
        assertEquals(other.name, RegionManager.instance.getSavedProfileId());
        assertEquals(other.address, ((android.widget.TextView) page.findViewById(R.id.start_profile)).getText().toString());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(other.name, start.getStringExtra("regionId"));
    }

    private Intent awaitStarted(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The process-wide objects an earlier test's Application left behind, then this app's task receiver. */
    private static void resetSingletons() throws Exception {
        Field cim = ConnectionInfoManager.class.getDeclaredField("instance");
        cim.setAccessible(true);
        if (cim.get(null) != null) {
            EventBus.getDefault().unregister(cim.get(null));
        }
        for (Class<?> cls : new Class<?>[]{ConnectionInfoManager.class, VpnApiWrapper.class, VpnServiceManager.class,
                VpnTaskManager.class, UserPlanService.class, AccountPlanManager.class, VpnStateDispatcher.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        VpnTaskManager.getInstance();
    }

    /** The next started service of one of the classes (OpenVPN's launch, not its bind, carries a profile). */
    private Intent awaitStarted(Class<?>... classes) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                for (Class<?> cls : classes) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())
                            && (cls != OpenVPNService.class || next.getExtras() != null)) {
                        found[0] = next;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Counts clips, and those made with no save of its own to undo them. */
    private static final class ClipCanvas extends Canvas {
        int depth;
        int clips;
        int unsavedClips;

        @Override
        public int save() {
            depth++;
            return super.save();
        }

        @Override
        public void restore() {
            depth--;
            super.restore();
        }

        @Override
        public boolean clipRect(int left, int top, int right, int bottom) {
            clips++;
            unsavedClips += depth == 0 ? 1 : 0;
            return super.clipRect(left, top, right, bottom);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
