/*
 * Exercises VpnCloudService against the ApiServer handler mounted at /vpn on a StubServer that is
 * started once for the class. Before each test a random UUID logs in as a new user, and the
 * returned user info and token are stored through PrefHelper, so every test starts from a fresh
 * account with a quota of 100. The call helper wraps a request function the way the app's callers
 * do, and detailCode turns an expected HTTP failure into the detail code of its CloudError body.
 * The tests check quota arithmetic, token refresh, error codes, region profiles and an upload URL.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UploadInfo;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.cloud.model.VPNConfig;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.config.CloudConfig;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.taltezo.essential.ServiceProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import stubserver.ApiServer;
import stubserver.SpeedTestServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The cloud API client against the API replacement, as the app's callers use it. */
@RunWith(RobolectricTestRunner.class)
public class VpnCloudServiceTest {
    /**
     * Static so that every test can reach the same handler, for example to expire tokens on the
     * server side.
     */
    private static ApiServer api;
    private final VpnCloudService cloud = VpnCloudService.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        api = StubServer.start().handler("/vpn");
    }

    /** Logs in a new device and stores the user and token, as MainActivity's load does. */
    @Before
    public void login() throws Exception {
        ServiceProcess.start();
        // Waits until cloud config, synced while the service process runs, points the API host at
        // the StubServer base, so that the login below reaches this server.
        ServiceProcess.await(() -> CloudConfig.INSTANCE.getApiHost().equals(StubServer.BASE));
        ServiceProcess.stop();
        CloudConfigState.setContext(RuntimeEnvironment.getApplication());
        LoginInfo login = cloud.loginByUuid(UUID.randomUUID().toString()).blockingFirst();
        // A random UUID has never been seen by the server, so it must report a new user.
        assertTrue(login.getNewUser());
        PrefHelper.getInstance().setUserInfo(login.getUserInfo());
        // The token is rebuilt from the login fields so that later calls authenticate, and
        // refresh, from the stored pair.
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        PrefHelper.getInstance().setToken(token);
    }

    @After
    public void tearDown() throws Exception {
        ServiceProcess.stop();
    }

    /**
     * The chain starts from Observable.just(SyncLock.LOCK), so func receives the lock object as
     * its argument. applyErrorRetry adds the token refresh and retry, and blockingFirst waits for
     * the first item or rethrows the error.
     */
    private <T> T call(Function<Object, Observable<T>> func) {
        return cloud.applyErrorRetry(Observable.just(SyncLock.LOCK).flatMap(func)).blockingFirst();
    }

    /**
     * Runs a call that is expected to fail and returns the server's detail code. If the call
     * returns normally the test fails; the -1 is never reached because fail throws.
     */
    private static int detailCode(Runnable call) {
        try {
            call.run();
        } catch (RetrofitException e) {
            // Only HTTP errors carry a CloudError body, so any other kind fails here.
            assertEquals(RetrofitException.Kind.HTTP, e.getKind());
            return e.getErrorBodyAs(CloudError.class).getDetailError().getCode();
        }
        fail("no error");
        return -1;
    }

    @Test
    public void loggedInUserIsReadBack() {
        UserInfo user = cloud.getUserInfo().blockingFirst();
        assertEquals(PrefHelper.getInstance().getUserInfo().getUid(), user.getUid());
        // A new account starts with a total quota of 100.
        assertEquals(100, user.getTotalQuota().intValue());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        String before = PrefHelper.getInstance().getToken().getToken();
        // Invalidates the tokens on the server. The next getUserInfo is refused, applyErrorRetry
        // refreshes the token and repeats the call, and the check below confirms that a new token
        // was stored.
        api.expireTokens();
        assertEquals(100, cloud.getUserInfo().blockingFirst().getTotalQuota().intValue());
        assertNotEquals(before, PrefHelper.getInstance().getToken().getToken());
    }

    @Test
    public void tokenStillExpiredAfterTwoRefreshesEndsTheCallWithItsError() {
        // Observable.error emits the same failure on every resubscription, so each retry sees the
        // token expired again. The test expects the error to come out with its TOKEN_EXPIERD kind
        // rather than the call retrying forever.
        RetrofitException expired = RetrofitException.tokenExpired(new IllegalStateException("token expired"));
        try {
            cloud.applyErrorRetry(Observable.<UserInfo>error(expired)).blockingFirst();
            fail("no error");
        } catch (RetrofitException e) {
            assertEquals(RetrofitException.Kind.TOKEN_EXPIERD, e.getKind());
        }
    }

    @Test
    public void pointCallsChangeTheBalanceAndRefuseRepeats() {
        // Balance trace: start at 100, then +10 from CloudRequestFunc (a repeat is refused with
        // code 100), +100 from the code FREEVPN100 (a repeat gives 121, an unknown code gives
        // 120), +10 from gainByMultiple(2), and +20 from gift 1 (a repeat gives 171, an unknown
        // gift gives 170).
        assertEquals(10, call(new CloudRequestFunc(cloud)).getGainedQuota().intValue());
        assertEquals(100, detailCode(() -> call(new CloudRequestFunc(cloud))));
        assertEquals(100, cloud.registerGain("FREEVPN100").blockingFirst().getGainedQuota().intValue());
        assertEquals(121, detailCode(() -> cloud.registerGain("FREEVPN100").blockingFirst()));
        assertEquals(120, detailCode(() -> cloud.registerGain("NO-SUCH-CODE").blockingFirst()));
        assertEquals(10, cloud.gainByMultiple(2).blockingFirst().getGainedQuota().intValue());
        GainInfo gift = call(new GiftFunc(cloud, 1));
        assertEquals(20, gift.getGainedQuota().intValue());
        assertEquals(171, detailCode(() -> call(new GiftFunc(cloud, 1))));
        assertEquals(170, detailCode(() -> call(new GiftFunc(cloud, 99))));

        MissionList missions = call(new MissionsFunc(cloud));
        // Today's gains add up to 10 + 100 + 10 + 20 = 140.
        assertEquals(140, missions.getTodayGainedQuota().intValue());
        SimpleUserInfo afterUse = call(new DeleteQuotaFunc(cloud, 40));
        assertEquals(100 + 140 - 40, afterUse.getTotalQuota().intValue());
        // 1000 is more than the remaining balance of 200, so the server refuses it with code 130.
        assertEquals(130, detailCode(() -> call(new DeleteQuotaFunc(cloud, 1000))));
    }

    @Test
    public void regionsProfileAndUploadUrlsComeFromTheServer() throws Exception {
        OvpnRegionList regions = call(new RegionListFunc(cloud));
        // updateProfiles stores the list in PrefHelper, which holds four regions, and picks "us"
        // as the best profile.
        RegionManager.instance.updateProfiles(regions, true);
        assertEquals(4, PrefHelper.getInstance().getRegionList().getRegion().size());
        assertEquals("us", RegionManager.instance.getBestProfile().name);

        VPNConfig config = cloud.getVpnConfig("jp", null).blockingFirst();
        assertTrue(config.getOvpn().contains("remote 127.0.0.1 1194"));
        assertEquals(512.0, config.getDownloadLimit(), 0.0);
        // An unknown region is an HTTP error whose detail code is 0.
        assertEquals(0, detailCode(() -> cloud.getVpnConfig("nowhere", null).blockingFirst()));

        UploadInfo upload = call(new UploadInfoRequest(cloud, "jp"));
        SpeedTestServer speedTest = StubServer.start().handler("/speedtest");
        // The upload count is read first, so that bytes sent by earlier tests do not affect the
        // check.
        long before = speedTest.uploadedBytes();
        // Sends 1000 zero bytes with PUT to the first upload URL; the server's counter must then
        // grow by exactly 1000.
        HttpURLConnection put = (HttpURLConnection) new URL(upload.getUploadUrls().get(0)).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[1000]);
        }
        assertEquals(200, put.getResponseCode());
        assertEquals(before + 1000, speedTest.uploadedBytes());
    }
}
