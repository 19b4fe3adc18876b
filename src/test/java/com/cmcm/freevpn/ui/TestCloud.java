package com.cmcm.freevpn.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cmcm.freevpn.RemoteConnectInterface;
import com.cmcm.freevpn.accountplan.UserPlanService;
import com.cmcm.freevpn.cloud.RegionListFunc;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.vpnservice.VpnApiWrapper;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.taltezo.essential.ServiceProcess;

import de.blinkt.openvpn.core.OpenVPNService;
import de.greenrobot.event.EventBus;
import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a user of the API replacement, its regions, the VPN service bound as the app binds
 * it (it keeps the points), and a connection through the engine stand-in.
 */
public final class TestCloud {
    private static ServiceController<ConnectionService> service;

    /** A device with WebView, which ads need, whose user has accepted the privacy policy. */
    public static void allowAds() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.applicationInfo = new ApplicationInfo();
        webView.applicationInfo.packageName = webView.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        PrefHelper.getInstance().setPolicyGdprEnabled(true);
    }

    static void login(String deviceId) throws Exception {
        StubServer.start();
        // The service process syncs the cloud config, which points the API host at the replacement.
        ServiceProcess.start();
        ServiceProcess.await(() -> CloudConfig.INSTANCE.getApiHost().equals(StubServer.BASE));
        ServiceProcess.stop();
        CloudConfigState.setContext(RuntimeEnvironment.getApplication());
        LoginInfo login = VpnCloudService.getInstance().loginByUuid(deviceId).blockingFirst();
        PrefHelper.getInstance().setUserInfo(login.getUserInfo());
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        PrefHelper.getInstance().setToken(token);
    }

    static void loadRegions() {
        VpnCloudService cloud = VpnCloudService.getInstance();
        RegionManager.instance.updateProfiles(
                cloud.applyErrorRetry(Observable.just(SyncLock.LOCK).flatMap(new RegionListFunc(cloud))).blockingFirst(), true);
    }

    /** Binds ConnectionService to VpnServiceManager, as the app's start does. */
    static void bindVpnService() throws Exception {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ConnectionService.class).setAction(RemoteConnectInterface.class.getName());
        service = Robolectric.buildService(ConnectionService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConnectionService.class), service.get().onBind(bind));
        VpnServiceManager.getInstance().bindService();
        await(() -> VpnServiceManager.getInstance().getState() != -2);
    }

    /** Connects to the region as the connect page does and waits for the CONNECTED state. */
    static void connect(String regionId) throws Exception {
        bindVpnService();
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        ServiceController<OpenVPNService> engine = Robolectric.buildService(OpenVPNService.class).create();
        Intent engineBind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(engineBind,
                new ComponentName(app, OpenVPNService.class), engine.get().onBind(engineBind));
        ServerInfo region = RegionManager.instance.getProfile(regionId);
        service.withIntent(ConnectionService.connectIntent(app, region.name, 0, 0, 0,
                region.getPriorityGroup(), region.getCost())).startCommand(0, 1);
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (!OpenVPNService.START_SERVICE.equals(next.getAction()) && next.getComponent() != null
                        && next.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
                    engine.withIntent(next).startCommand(0, 1);
                }
            }
            return VpnServiceManager.getInstance().getState() == 7;
        });
    }

    /** The process-wide objects of the VPN side that an earlier test left behind. */
    public static void resetSingletons() throws Exception {
        Field cim = ConnectionInfoManager.class.getDeclaredField("instance");
        cim.setAccessible(true);
        if (cim.get(null) != null) {
            EventBus.getDefault().unregister(cim.get(null));
        }
        for (Class<?> cls : new Class<?>[]{ConnectionInfoManager.class, VpnApiWrapper.class,
                VpnServiceManager.class, UserPlanService.class, AccountPlanManager.class, VpnStateDispatcher.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Lets the app's threads and the main looper run until the condition holds, up to ~40 s of the app clock. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
