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
    public void consentGivenIntroSeen() throws Exception {
        stubserver.StubServer.start();
        PrefHelper.getInstance().setPolicyGdprEnabled(true);
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
    }

    @After
    public void stopServer() {
        stubserver.StubServer.stop();
    }

    private static MainActivityPagerSlidingTab launch(Intent intent) {
        return Robolectric.buildActivity(MainActivityPagerSlidingTab.class, intent).setup().get();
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
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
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
    public void entryFrom107OpensTheWifiTabAndStartsAScan() {
        MainActivityPagerSlidingTab main = launch(new Intent().putExtra("entry_from", 107));
        assertEquals(1, main.mPager.getCurrentItem());
        TaggedValue scan = EventBus.getDefault().getStickyEvent(TaggedValue.class);
        assertEquals("event_start_wifi_scan", scan.text);
    }

    @Test
    public void failedLoginShowsRetryAndRetrySucceedsWithTheServerBack() throws Exception {
        // The cloud config (which names the API server) arrives from the running replacement first.
        waitFor(() -> CloudConfig.INSTANCE.getApiHost().startsWith(stubserver.StubServer.BASE));
        stubserver.StubServer.stop();
        final MainActivityPagerSlidingTab main = launch(new Intent());
        waitFor(() -> main.mErrorPromptView.getVisibility() == View.VISIBLE);
        stubserver.StubServer.start();
        main.mErrorPromptView.findViewById(R.id.btn).performClick();
        waitFor(() -> PrefHelper.getInstance().getUserInfo() != null);
        assertEquals(View.GONE, main.mErrorPromptView.getVisibility());
    }
}
