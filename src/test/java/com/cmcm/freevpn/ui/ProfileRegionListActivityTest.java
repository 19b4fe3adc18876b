package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cloud.RegionListFunc;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.ConnectStats;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import io.reactivex.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The region picker with the regions of the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRegionListActivityTest {
    private ProfileRegionListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        StubServer.start();
        VpnCloudService cloud = VpnCloudService.getInstance();
        LoginInfo login = cloud.loginByUuid("region-picker-device-01").blockingFirst();
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        PrefHelper.getInstance().setToken(token);
        RegionManager.instance.updateProfiles(
                cloud.applyErrorRetry(Observable.just(SyncLock.LOCK).flatMap(new RegionListFunc(cloud))).blockingFirst(), true);
        // Japan (10 points) has used up its free connects for today; Germany is free.
        ConnectStats.recordConnect("jp");
        AccountPlanManager.getInstance().setTotalQuota(5);
        activity = Robolectric.buildActivity(ProfileRegionListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.regions_lv);
    }

    private void pick(String regionId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (regionId.equals(((ServerInfo) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return;
            }
        }
        throw new AssertionError("no region " + regionId);
    }

    @Test
    public void regionTooDearOpensEarnScoreDialog() {
        pick("jp");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void affordableRegionIsReturned() {
        pick("de");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("de", shadowOf(activity).getResultIntent().getStringExtra("profile_id"));
    }
}
