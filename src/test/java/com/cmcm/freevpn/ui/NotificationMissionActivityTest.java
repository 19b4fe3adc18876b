/*
 * Opens NotificationMissionActivity twice for the same gift and the same logged-in device, and
 * checks what each claim leads to.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;

import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A gift from a notification, claimed through the API replacement (gift 1 = 20 points). */
@RunWith(RobolectricTestRunner.class)
public class NotificationMissionActivityTest {

    /**
     * Builds and sets up a fresh NotificationMissionActivity with launch_behavior 2 and gift_id 1.
     * Each call gives a new instance, while what was already claimed persists between the calls.
     */
    private static NotificationMissionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationMissionActivity.class)
                .putExtra("launch_behavior", 2).putExtra("gift_id", 1);
        return Robolectric.buildActivity(NotificationMissionActivity.class, intent).setup().get();
    }

    @Test
    public void giftClaimedTwiceGivesCode171() throws Exception {
        TestCloud.login("gift-device-01");
        NotificationMissionActivity first = open();
        TestCloud.await(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent score = shadowOf(first).getNextStartedActivity();
        assertEquals(GetScoreActivity.class.getName(), score.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra_quota also fails here.
        assertEquals(20, score.getIntExtra("extra_quota", 0));

        NotificationMissionActivity second = open();
        TestCloud.await(() -> shadowOf(second).peekNextStartedActivity() != null);
        // The second claim only shows the already-claimed toast and opens the main screen instead
        // of GetScoreActivity.
        assertEquals(second.getString(R.string.vpn_cloud_noti_claimed), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityPagerSlidingTab.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
