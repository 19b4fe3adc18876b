package com.cmcm.freevpn.ui;

import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
