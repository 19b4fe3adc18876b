package com.cmcm.freevpn.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.freevpn.cloud.RegionListFunc;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;

import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: a user of the API replacement, its regions, and a connection through the engine stand-in. */
final class TestCloud {

    static void login(String deviceId) {
        StubServer.start();
        LoginInfo login = VpnCloudService.getInstance().loginByUuid(deviceId).blockingFirst();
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

    /** Connects to the region as the connect page does and waits for the CONNECTED state. */
    static void connect(String regionId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerInfo region = RegionManager.instance.getProfile(regionId);
        Intent start = ConnectionService.connectIntent(app, region.name, 0, 0, 0, region.getPriorityGroup(), region.getCost());
        org.robolectric.android.controller.ServiceController<ConnectionService> service =
                Robolectric.buildService(ConnectionService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConnectionService.class), service.get().onBind(start));
        VpnServiceManager.getInstance().bindService();
        service.startCommand(0, 1);
        await(() -> VpnServiceManager.getInstance().getState() == 7);
    }

    /** Lets the app's threads and the main looper run until the condition holds, up to ~10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
