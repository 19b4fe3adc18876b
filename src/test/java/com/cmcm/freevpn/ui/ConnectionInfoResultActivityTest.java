/*
 * Builds a NetworkStats summary, passes it as JSON in the CONNECTION_INFO_EVENT extra, and checks
 * how ConnectionInfoResultActivity shows it and its rating prompt. Login and region loading come
 * first, so that the region id "de" can be shown by its region name.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page shown after a disconnect, fed with the session summary the VPN service sends. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionInfoResultActivityTest {

    /**
     * Reads a TextView's text by id. An id of a view that is not a TextView throws
     * ClassCastException.
     */
    private static String text(ConnectionInfoResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSessionAndAfterALongOneAsksForARating() throws Exception {
        TestCloud.login("result-page-device-01");
        TestCloud.loadRegions();
        NetworkStats stats = new NetworkStats();
        stats.state = 8;
        stats.regionId = "de";
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, shown below as 01:02:05 across three
        // fields. It is also over the 5 minutes that bring up the star prompt.
        stats.connectedTime = 3725000;
        // 3 × 1024 × 1024 = 3145728 bytes is shown as 3.0 MB, so an MB here is 1024 × 1024 bytes.
        // The 512 bytes sent up stay below a kilobyte and show as 512 B.
        stats.downBytes = 3 * 1024 * 1024;
        stats.upBytes = 512;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionInfoResultActivity.class)
                .putExtra("CONNECTION_INFO_EVENT", JsonUtils.toJson(stats));
        ConnectionInfoResultActivity activity =
                Robolectric.buildActivity(ConnectionInfoResultActivity.class, intent).setup().get();

        assertEquals("Germany", text(activity, R.id.info_server));
        assertEquals("01:02:05", text(activity, R.id.info_time_hour) + ":" + text(activity, R.id.info_time_min)
                + ":" + text(activity, R.id.info_time_sec));
        assertEquals("3.0 MB", text(activity, R.id.info_down_speed) + " " + text(activity, R.id.info_down_speed_unit));
        assertEquals("512 B", text(activity, R.id.info_up_speed) + " " + text(activity, R.id.info_up_speed_unit));

        // Over 5 minutes, first time: the star prompt; 2 stars lead to feedback.
        LinearLayout stars = (LinearLayout) activity.findViewById(R.id.five_stars);
        assertEquals(5, stars.getChildCount());
        for (int i = 0; i < 5; i++) {
            View slot = stars.getChildAt(i).findViewById(R.id.single_star);
            // Each star must have been laid out with a nonzero size, not just added to the row.
            assertTrue(slot.getWidth() > 0 && slot.getHeight() > 0);
        }
        // Index 1 is the second star, so this is a 2-star rating.
        stars.getChildAt(1).findViewById(R.id.single_star).performClick();
        View action = activity.findViewById(R.id.star_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        // getNextStartedActivity takes the first started activity off the shadow's queue.
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
