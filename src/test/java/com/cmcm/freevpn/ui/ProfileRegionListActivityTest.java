/*
 * Logs a device in with the regions loaded, uses up Japan's free connects for the day and cuts the
 * quota to 5 points. It then opens ProfileRegionListActivity, and each test taps one region by its
 * id.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.server.ConnectStats;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The region picker with the regions of the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRegionListActivityTest {
    /**
     * Both fields are set in setUp for each test. list is the regions_lv ListView, whose adapter
     * holds ServerInfo items.
     */
    private ProfileRegionListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestCloud.login("region-picker-device-01");
        TestCloud.loadRegions();
        // Japan (10 points) uses up its free connects for today; Germany is always free.
        // The daily limit is read against DateUtils.isToday, which runs on Robolectric's clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Records connects until the profile reports itself unavailable. The loop ends only
        // because Japan has a daily free limit.
        while (RegionManager.instance.getProfile("jp").isAvailable()) {
            ConnectStats.recordConnect("jp");
        }
        // 5 points is below Japan's 10, so Japan cannot be paid for, while free Germany can still
        // be picked.
        AccountPlanManager.getInstance().setTotalQuota(5);
        activity = Robolectric.buildActivity(ProfileRegionListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.regions_lv);
    }

    /**
     * Finds the adapter row whose ServerInfo.name equals the region id and clicks it with its
     * position as the id. It then runs 200 ms of the main looper's clock so that posted work
     * completes. An unknown id throws AssertionError.
     */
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
        // The picker stays open behind the dialog.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void affordableRegionIsReturned() {
        pick("de");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The pick comes back through the activity result, with the region id under profile_id.
        assertEquals("de", shadowOf(activity).getResultIntent().getStringExtra("profile_id"));
    }
}
