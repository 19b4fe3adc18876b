package com.cmcm.freevpn.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.AdmobAdActivity;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.ui.DailyCheckInActivity;
import com.cmcm.freevpn.ui.GetScoreActivity;
import com.cmcm.freevpn.ui.TestCloud;
import com.taltezo.essential.ServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points tab (MainTaskItemView), reached from the main screen, against the API replacement and the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTaskItemViewTest {

    @Test
    public void pointsTabShowsScoresAndMissionsAndEachMissionStarts() throws Exception {
        StubServer.start();
        ServiceProcess.start();
        ServiceProcess.await(() -> CloudConfig.INSTANCE.getApiHost().startsWith(StubServer.BASE));
        // A device that can show ads, whose user has already checked in from today's prompt.
        TestCloud.allowAds();
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
        PrefHelper.setLastDailyDialogShowTime(System.currentTimeMillis());
        MainActivityPagerSlidingTab main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class).setup().get();
        await(() -> PrefHelper.getInstance().getUserInfo() != null);

        ((PagerSlidingTabStrip) main.findViewById(R.id.main_tab_strip)).tabsContainer.getChildAt(2).performClick();
        ListView tasks = main.findViewById(R.id.task_list);
        // A new user of the replacement: 100 trial points, none today; an invite earns 50.
        await(() -> "100".equals(((TextView) main.findViewById(R.id.total_score)).getText().toString())
                && "+50".equals(action(tasks, 1)));
        assertEquals("0", ((TextView) main.findViewById(R.id.today_score)).getText().toString());

        tasks.performItemClick(null, 0, 0);
        assertEquals(DailyCheckInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tasks.performItemClick(null, 1, 1);
        assertEquals(ChooseInviteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Points for an ad: the stand-in's ad loads, the points are credited and shown.
        tasks.performItemClick(null, 2, 2);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent score = shadowOf(main).getNextStartedActivity();
        assertEquals(GetScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals(5, score.getIntExtra("extra_quota", 0));
        assertTrue(PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0) > 0);

        // While the cool-down runs, another tap only says the next ad is being prepared.
        tasks.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.vpn_pointpage_ad_preparing), ShadowToast.getTextOfLatestToast());

        // Back from the points screen, the task ad that is ready is shown.
        shadowOf(main).receiveResult(score, Activity.RESULT_OK, null);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AdmobAdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String action(ListView tasks, int row) {
        return ((TextView) tasks.getAdapter().getView(row, null, tasks).findViewById(R.id.task_action_btn)).getText().toString();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
