/*
 * Drives ConnectionService through its start intents and checks the states that
 * ConnectionInfoManager, the UI-process dispatcher and the external API report. setUp signs a
 * fresh UUID user in against StubServer and stores the token. It then grants VPN consent and wires
 * the engine's bind intent to a real OpenVPNService instance before it creates the service.
 * tearDown undoes each of these steps and resets the singletons. The connect, awaitStarted and
 * await helpers all poll while they advance the Robolectric main looper, so the service's posted
 * work can run between checks.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.cmcm.freevpn.ExternalConnectInterface;
import com.cmcm.freevpn.RemoteConnectInterface;
import com.cmcm.freevpn.ExternalRemoteConnectStateCallback;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.accountplan.UserPlanService;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.data.StateFlags;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.SettingsActivity;
import com.cmcm.freevpn.ui.TestCloud;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.external.ExternalVPNService;
import com.cmcm.freevpn.vpnservice.libopenvpn.ui.StartOpenVpn;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.taltezo.essential.ServiceProcess;
import com.taltezo.essential.cloud.CloudConfigReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import com.vm.shadowsocks.core.LocalVpnService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ConnectionService in the service process, from its intents to the states the UI reads, against
 * the API replacement and the VPN engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {
    private Application app;
    private ServiceController<ConnectionService> service;
    private ServiceController<OpenVPNService> engine;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        ServiceProcess.start();
        // The login below runs only once the service process has loaded cloud config that names a
        // non-empty API host.
        ServiceProcess.await(() -> !CloudConfigReader.getString("cm_vpn", "cloud_production_api_host", "").isEmpty());
        // tearDown also calls this, so each test's login starts from fresh singletons.
        TestCloud.resetSingletons();
        // blockingFirst makes the login synchronous, and a random UUID gives every test its own
        // account.
        LoginInfo login = VpnCloudService.getInstance().loginByUuid(UUID.randomUUID().toString()).blockingFirst();
        PrefHelper.getInstance().setUserInfo(login.getUserInfo());
        // Copies both tokens from the login reply into one Token for PrefHelper.
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        PrefHelper.getInstance().setToken(token);

        ShadowVpnService.setPrepareResult(null);   // VPN consent given
        // The engine's service, bound by OpenVpnApi and started for each profile.
        engine = Robolectric.buildService(OpenVPNService.class).create();
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        // Any bindService with this intent now gets the binder of the engine built above, which is
        // the same instance the tests later deliver start intents to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OpenVPNService.class), engine.get().onBind(bind));
        // The service is created last, after the login, the consent and the engine binding are in
        // place.
        service = Robolectric.buildService(ConnectionService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        engine.get().processDied();
        // isRunning is static, so a Shadowsocks connection in one test would otherwise leave it
        // set for the next.
        LocalVpnService.isRunning = false;
        ShadowVpnService.setPrepareResult(null);
        ServiceProcess.stop();
        TestCloud.resetSingletons();
    }

    /**
     * Connects through the engine the region's profile asks for (Shadowsocks when it has an
     * ss_profile) and returns the engine's start.
     */
    private Intent connect(String region, int serverType, int discountScore) throws Exception {
        // Only region, serverType and discountScore vary between tests; the other connect
        // arguments and start id 1 stay fixed.
        service.withIntent(ConnectionService.connectIntent(app, region, 0, 6, 1, serverType, discountScore)).startCommand(0, 1);
        // Either engine may be chosen, so this waits for the first start of either class.
        Intent start = awaitStarted(OpenVPNService.class, LocalVpnService.class);
        // Robolectric only records the engine's start intent, so it is delivered by hand. An
        // OpenVPNService start goes to the engine bound in setUp, while a LocalVpnService start
        // gets a fresh instance built from that intent.
        if (start.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
            engine.withIntent(start).startCommand(0, 1);
        } else {
            Robolectric.buildService(LocalVpnService.class, start).create().startCommand(0, 1);
        }
        // Returns only once the manager reaches state 7. await fails the test if it never does.
        await(() -> ConnectionInfoManager.getInstance().state == 7);
        return start;
    }

    /**
     * Binds VpnServiceManager as the UI process does, with a binder of another process: every call
     * is parcelled through RemoteConnectInterface. Returns the states the UI process is told of.
     */
    private List<Integer> bindUiProcess() {
        // The service's own binder; calling it directly would skip any parcelling.
        IBinder local = service.get().onBind(new Intent());
        // Wrapping it in a plain Binder whose onTransact forwards the raw Parcels makes the client
        // go through the AIDL proxy, as it would across processes.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        // The forwarding binder is registered for this action and component, which is the bind
        // that VpnServiceManager is expected to make.
        Intent bind = new Intent(RemoteConnectInterface.class.getName()).setClassName("com.cmcm.freevpn",
                ConnectionService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ConnectionService.class), remote);
        VpnServiceManager.getInstance().bindService();
        List<Integer> states = new ArrayList<>();
        // The listener is added after bindService and the list fills from callbacks, so callers
        // wait on it with await instead of reading it at once.
        VpnStateDispatcher.getInstance().addListener(new StatusListener() {
            @Override
            public void onStateChanged(int state, int subState, String message) {
                states.add(state);
            }

            @Override
            public void onSessionEnded() {
            }
        });
        return states;
    }

    /**
     * Drains Robolectric's started-service queue on each poll and keeps every intent whose
     * component is one of the given classes. Drained intents that don't match are dropped, so a
     * later call won't see them.
     */
    private Intent awaitStarted(Class<?>... classes) throws Exception {
        List<Intent> found = new ArrayList<>();
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // Robolectric lists bind intents with the started ones.
                boolean bind = OpenVPNService.START_SERVICE.equals(next.getAction())
                        || RemoteConnectInterface.class.getName().equals(next.getAction());
                for (Class<?> cls : classes) {
                    // A null component means an implicit intent, which can't be matched by class
                    // name.
                    if (!bind && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                        found.add(next);
                    }
                }
            }
            return !found.isEmpty();
        });
        // When several intents match, only the earliest is returned and the rest are lost.
        return found.get(0);
    }

    /**
     * Polls up to 300 times. Each miss sleeps 50 ms of real time so that other threads can work,
     * then runs 100 ms of main-looper time so that posted and delayed messages fire. That is at
     * most about 15 s of real time; the final assert fails the test if the condition still doesn't
     * hold.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    @Test
    public void connectIntentEndsConnectedWithRegionProfileAndNotification() throws Exception {
        // Collects every state that ExternalVPNService pushes to its callback, to compare with the
        // state its API returns when polled.
        List<Integer> external = new ArrayList<>();
        ServiceController<ExternalVPNService> externalService = Robolectric.buildService(ExternalVPNService.class).create();
        ExternalConnectInterface api = (ExternalConnectInterface) externalService.get().onBind(new Intent());
        api.registerCallback(new ExternalRemoteConnectStateCallback.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onConnectionCleared() {
            }

            @Override
            public void onConnectionInfoUpdate(int state, int subState, String message) {
                external.add(state);
            }
        });

        connect("jp", 0, 0);

        VpnSession session = ConnectionInfoManager.getInstance().getCurrentConnection();
        assertEquals("jp", session.getProfile().regionId);
        // Region and server IP both come from the profile that the connect fetched.
        assertEquals("127.0.0.1", session.getProfile().serverIp);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 1005 must exist once the connection is up.
        assertNotNull(shadowOf(notifications).getNotification(1005));
        // The polled state and the callback history must both show 7.
        assertEquals(7, api.getConnectionState());
        assertTrue(external.contains(7));
        externalService.destroy();
    }

    @Test
    public void profileTheServerRefusesEndsInAuthFailure() throws Exception {
        // Only an OpenVPNService start is awaited here, and it is delivered to the engine bound in
        // setUp.
        service.withIntent(ConnectionService.connectIntent(app, "de", 0, 6, 1, 0, 0)).startCommand(0, 1);
        engine.withIntent(awaitStarted(OpenVPNService.class)).startCommand(0, 1);
        // This attempt must end at state 0 instead of 7.
        await(() -> ConnectionInfoManager.getInstance().state == 0);

        VpnSession session = ConnectionInfoManager.getInstance().getCurrentConnection();
        // The session log must carry the marker #E:560, and the session must have reported its
        // error and must not be connected.
        assertTrue(session.getLogText().contains("#E:560"));
        assertTrue(session.hasReportedError());
        assertFalse(session.connected);
    }

    @Test
    public void disconnectIntentEndsDisconnectedWithSessionRecord() throws Exception {
        connect("jp", 0, 0);
        // The record is held here so its fields can be checked after the disconnect.
        SessionRecord record = ConnectionInfoManager.getInstance().currentRecord;

        // Start id 2 follows the connect's start id 1.
        service.withIntent(ConnectionService.disconnectIntent(app, 1)).startCommand(0, 2);
        await(() -> ConnectionInfoManager.getInstance().state == 8);

        assertTrue(record.reported);
        assertEquals("jp", record.regionId);
        assertTrue(record.endTime >= record.startTime);
        NetworkStats summary = null;
        // Scans every broadcast sent during the test, and the last match wins. If none matches,
        // summary stays null and the first assert throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("VPN_SERVICE_TASK_intl".equals(intent.getAction()) && intent.getIntExtra("COMMAND", 0) == 5) {
                summary = JsonUtils.fromJson(intent.getStringExtra("event_gson"), NetworkStats.class);
            }
        }
        assertEquals(8, summary.state);
        assertTrue(summary.userInitiated);
        assertEquals("jp", summary.regionId);
    }

    @Test
    public void uiProcessSeesStateOverItsBinding() throws Exception {
        List<Integer> states = bindUiProcess();

        connect("us", 0, 0);   // a Shadowsocks profile

        // connect already waited for state 7 in the service; this waits for it to reach the
        // listener behind the forwarding binder too.
        await(() -> states.contains(7));
        assertEquals(7, VpnStateDispatcher.getState());
        // The server id the UI side holds must equal the one ConnectionInfoManager reports.
        assertEquals(ConnectionInfoManager.getCurrentServerName(), VpnServiceManager.getInstance().getServerId());
    }

    @Test
    public void premiumConnectDeductsItsQuota() throws Exception {
        // Quota is read before connecting; serverType 2 with discount score 10 must take exactly
        // 10 off.
        int before = UserPlanService.getInstance().getTotalQuota();

        connect("jp", 2, 10);

        await(() -> UserPlanService.getInstance().getTotalQuota() == before - 10);
        boolean told = false;
        // The |= keeps told true once any broadcast carries COMMAND 6 and the reduced quota; a
        // later broadcast can't reset it.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            told |= intent.getIntExtra("COMMAND", 0) == 6 && intent.getIntExtra("discountQuota", 0) == before - 10;
        }
        assertTrue(told);
    }

    @Test
    public void connectWaitsForVpnPermissionThenStartsTheProfile() throws Exception {
        // A non-null prepare result is how VpnService.prepare signals that consent is missing, so
        // the service must ask for consent instead of starting the engine.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP_VPN"));
        service.withIntent(ConnectionService.connectIntent(app, "jp", 0, 6, 1, 0, 0)).startCommand(0, 1);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(StartOpenVpn.class.getName(), ask.getComponent().getClassName());

        // setup runs the activity, which starts the consent dialog for a result; returning
        // RESULT_OK to it plays the user accepting.
        StartOpenVpn activity = Robolectric.buildActivity(StartOpenVpn.class, ask).setup().get();
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, null);

        // The engine must start only after consent, and its start is then delivered by hand.
        engine.withIntent(awaitStarted(OpenVPNService.class)).startCommand(0, 1);
        await(() -> ConnectionInfoManager.getInstance().state == 7);
    }

    @Test
    public void refusedVpnPermissionEndsTheAttempt() throws Exception {
        // StartOpenVpn reports the answer over the UI process's binding, which FreeVPNApplication
        // makes only in the main process; Robolectric runs that one process only.
        assertEquals(app.getApplicationInfo().processName,
                app.getPackageManager().getActivityInfo(new ComponentName(app, StartOpenVpn.class), 0).processName);
        // The UI binding must exist before the attempt, because the refusal is reported over it.
        List<Integer> states = bindUiProcess();
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP_VPN"));
        service.withIntent(ConnectionService.connectIntent(app, "jp", 0, 6, 1, 0, 0)).startCommand(0, 1);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        StartOpenVpn activity = Robolectric.buildActivity(StartOpenVpn.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_CANCELED, null);

        // Only state 23 is awaited, so state 17 must already have arrived at the listener by then.
        await(() -> states.contains(23));
        assertTrue(states.contains(17));
    }

    @Test
    public void protocolSettingPicksTheEngine() throws Exception {
        // The settings screen stores the protocol choice that the next connect reads. Region us is
        // used both times, so only the setting differs.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.open_vpn).performClick();
        assertEquals(OpenVPNService.class.getName(), connect("us", 0, 0).getComponent().getClassName());

        // Disconnects and waits for state 8 before switching the protocol and connecting again.
        service.withIntent(ConnectionService.disconnectIntent(app, 1)).startCommand(0, 2);
        await(() -> ConnectionInfoManager.getInstance().state == 8);
        settings.findViewById(R.id.shadowsocks).performClick();
        assertEquals(LocalVpnService.class.getName(), connect("us", 0, 0).getComponent().getClassName());
    }

    @Test
    public void networkReturnReconnectsADroppedConnection() throws Exception {
        connect("jp", 0, 0);
        // The same StateFlags object is posted to EventBus twice, first with visible false and
        // then with visible true, as a Wi-Fi network that drops and comes back.
        StateFlags network = new StateFlags();
        network.level = ConnectivityManager.TYPE_WIFI;
        network.visible = false;
        EventBus.getDefault().post(network);
        network.visible = true;
        EventBus.getDefault().post(network);

        // The reconnect shows up as a new start intent for ConnectionService that carries the old
        // region and connectSource 4.
        Intent again = awaitStarted(ConnectionService.class);
        assertEquals("jp", again.getStringExtra("regionId"));
        assertEquals(4, again.getIntExtra("connectSource", 0));
    }
}
