package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cmcm.freevpn.DailyRewardScheduler;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.AdmobAdActivity;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Daily check-in from its screen, against the API replacement (day 1 of a streak = 10 points). */
@RunWith(RobolectricTestRunner.class)
public class DailyCheckInActivityTest {

    @After
    public void tearDown() throws Exception {
        TestCloud.resetSingletons();
    }

    @Test
    public void checkInAddsTheDaysPointsOnceADay() throws Exception {
        TestCloud.login("checkin-device-01");
        TestCloud.bindVpnService();
        int before = AccountPlanManager.getInstance().getTotalQuota();
        // Offline, the screen only tells the user and claims nothing.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        DailyCheckInActivity offline = Robolectric.buildActivity(DailyCheckInActivity.class).setup().get();
        assertEquals(offline.getString(R.string.vpn_toast_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).peekNextStartedActivity());
        assertEquals(before, AccountPlanManager.getInstance().getTotalQuota());
        shadowOf(network).setActiveNetworkInfo(online);

        DailyCheckInActivity first = Robolectric.buildActivity(DailyCheckInActivity.class).setup().get();
        TestCloud.await(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(GetScoreActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 10, AccountPlanManager.getInstance().getTotalQuota());
        TestCloud.await(() -> "1".equals(((TextView) first.findViewById(R.id.consecutive_check_in_text_view)).getText().toString()));

        DailyCheckInActivity second = Robolectric.buildActivity(DailyCheckInActivity.class).setup().get();
        TestCloud.await(() -> true);
        assertNull(shadowOf(second).peekNextStartedActivity());
        assertEquals(before + 10, AccountPlanManager.getInstance().getTotalQuota());
    }

    @Test
    public void backFromTheCheckInPointsTheReadyAdIsShown() throws Exception {
        TestCloud.allowAds();
        TestCloud.login("checkin-device-02");
        TestCloud.bindVpnService();
        // Not yet checked in today (the app's stores outlive each test in this JVM).
        DailyRewardScheduler.setLastAwardTime(0L);

        DailyCheckInActivity checkIn = Robolectric.buildActivity(DailyCheckInActivity.class).setup().get();
        TestCloud.await(() -> shadowOf(checkIn).peekNextStartedActivity() != null);
        Intent score = shadowOf(checkIn).getNextStartedActivity();
        assertEquals(GetScoreActivity.class.getName(), score.getComponent().getClassName());
        shadowOf(checkIn).receiveResult(score, Activity.RESULT_OK, null);
        TestCloud.await(() -> shadowOf(checkIn).peekNextStartedActivity() != null);
        assertEquals(AdmobAdActivity.class.getName(), shadowOf(checkIn).getNextStartedActivity().getComponent().getClassName());
    }
}
