package com.cmcm.freevpn;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.data.TaggedValue;
import com.cmcm.freevpn.feedback.FeedbackActivity;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.AboutActivity;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.ui.PromotionCodeActivity;
import com.cmcm.freevpn.ui.SettingsActivity;
import com.taltezo.essential.ServiceProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPagerSlidingTabTest {

    @Before
    public void consentGivenIntroSeenConfigSynced() throws Exception {
        stubserver.StubServer.start();
        // The service process syncs the cloud config, which names the API server, from the replacement.
        ServiceProcess.start();
        ServiceProcess.await(() -> CloudConfig.INSTANCE.getApiHost().startsWith(stubserver.StubServer.BASE));
        PrefHelper.getInstance().setPolicyGdprEnabled(true);
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
    }

    private org.robolectric.android.controller.ActivityController<MainActivityPagerSlidingTab> controller;

    @After
    public void closeScreenStopServer() throws Exception {
        // onDestroy empties the app-wide popup queue and leaves the EventBus.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ServiceProcess.stop();
        stubserver.StubServer.stop();
    }

    private MainActivityPagerSlidingTab launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivityPagerSlidingTab.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background loads post back to it). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void startShowsThreeTabsAndTheDrawer() {
        MainActivityPagerSlidingTab main = launch(new Intent());
        assertEquals(3, main.mTabStrip.tabCount);
        assertEquals("VPN", main.mPager.getAdapter().getPageTitle(0));
        assertEquals("Points", main.mPager.getAdapter().getPageTitle(2));
        assertEquals(8, main.mDrawerListView.getAdapter().getCount());
        main.mTitleBar.findViewById(R.id.common_title_bar_left_back).performClick();
        // The drawer slides in frame by frame; each drawn frame moves it on.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(main.mDrawerLayout.isDrawerOpen(3));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivityPagerSlidingTab main = launch(new Intent());
        Class<?>[] screens = {SettingsActivity.class, FeedbackActivity.class, null, ChooseInviteActivity.class,
                PromotionCodeActivity.class, null, AboutActivity.class};
        for (int position = 0; position < screens.length; position++) {
            main.mDrawerListView.performItemClick(null, position, position);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("item " + position, started);
            if (screens[position] != null) {
                assertEquals(screens[position].getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
            }
        }
    }

    @Test
    public void firstRunShowsTheIntroAndItsDismissalMarksItSeen() {
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", false);
        launch(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.Dialog intro = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        intro.findViewById(R.id.get_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefHelper.getInstance().getBoolean("vpn_intro_visited", false));
    }

    @Test
    public void afterTheLoadTheDailyCheckInDialogIsShown() throws Exception {
        PrefHelper.setLastDailyDialogShowTime(0L);
        launch(new Intent());
        waitFor(() -> {
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && shown.findViewById(R.id.auto_check_in_switch) != null;
        });
    }

    /** A later launch from the launcher requests the open-app ad (stamped) and the splash ends without blocking. */
    @Test
    public void laterLaunchRunsTheSplashAndItEnds() throws Exception {
        PrefHelper.setLastDailyDialogShowTime(System.currentTimeMillis());
        PrefHelper.getInstance().putLong("LAST_OPEN_APP_AD_SHOW_TIME", 0L);
        final MainActivityPagerSlidingTab main = launch(new Intent());
        assertTrue(PrefHelper.getInstance().getLong("LAST_OPEN_APP_AD_SHOW_TIME", 0L) > 0);
        waitFor(() -> main.mSplashAdLayout.getVisibility() == View.GONE);
    }

    @Test
    public void entryFrom107OpensTheWifiTabAndStartsAScan() {
        MainActivityPagerSlidingTab main = launch(new Intent().putExtra("entry_from", 107));
        assertEquals(1, main.mPager.getCurrentItem());
        TaggedValue scan = EventBus.getDefault().getStickyEvent(TaggedValue.class);
        assertEquals("event_start_wifi_scan", scan.text);
    }

    @Test
    public void failedLoginShowsRetryAndRetrySucceedsWithTheServerBack() throws Exception {
        stubserver.StubServer.stop();
        final MainActivityPagerSlidingTab main = launch(new Intent());
        waitFor(() -> main.mErrorPromptView.getVisibility() == View.VISIBLE);
        stubserver.StubServer.start();
        main.mErrorPromptView.findViewById(R.id.btn).performClick();
        waitFor(() -> PrefHelper.getInstance().getUserInfo() != null);
        assertEquals(View.GONE, main.mErrorPromptView.getVisibility());
    }
}
