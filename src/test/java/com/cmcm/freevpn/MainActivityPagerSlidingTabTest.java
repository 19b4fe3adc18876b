/*
 * Drives the main tabbed screen under Robolectric against a local stub server. Each test starts
 * the stub and the service process, waits until the synced config points the API host at the stub,
 * and sets consent and intro prefs before launching the activity. The tests then check the tabs,
 * the drawer, the intro dialog, the check-in and invite dialogs, the splash and the login retry.
 * Background work posts results back to the main looper, so tests keep idling that looper until a
 * condition holds. Teardown destroys the activity before stopping the servers.
 */
package com.cmcm.freevpn;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.feedback.FeedbackActivity;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.AboutActivity;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.ui.PromotionCodeActivity;
import com.cmcm.freevpn.ui.PopupTask.TaskManager;
import com.cmcm.freevpn.ui.SettingsActivity;
import com.cmcm.freevpn.ui.dialog.DailyCheckInDialog;
import com.cmcm.freevpn.ui.dialog.InviteFriendsDialog;
import com.cmcm.freevpn.util.DeviceUtils;
import com.taltezo.essential.ServiceProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPagerSlidingTabTest {

    @Before
    public void consentGivenIntroSeenConfigSynced() throws Exception {
        // The stub must be up before the service process starts, because the sync that process
        // runs fetches from it.
        stubserver.StubServer.start();
        // The service process syncs the cloud config, which names the API server, from the replacement.
        ServiceProcess.start();
        // Blocks until the synced API host begins with the stub's base URL, so every later login
        // and user call in the test reaches the stub.
        ServiceProcess.await(() -> CloudConfig.INSTANCE.getApiHost().startsWith(stubserver.StubServer.BASE));
        // Consent is given and the intro marked seen, so a plain launch goes straight to the tabs;
        // the intro test sets vpn_intro_visited back to false afterwards.
        PrefHelper.getInstance().setPolicyGdprEnabled(true);
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
        // The app's pref store lives as long as this JVM: each test starts with no signed-in user
        // and no check-in today.
        PrefHelper.getInstance().putString("free_vpn_user_info_v2", "");
        // A zero last-award time means no check-in has happened today.
        PrefHelper.getInstance().putLong("last_award_time", 0L);
    }

    /**
     * Kept so that teardown can take the activity through pause, stop and destroy; it stays null
     * if a test launched nothing.
     */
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
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // returned activity is already laid out on screen.
        controller = Robolectric.buildActivity(MainActivityPagerSlidingTab.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background loads post back to it). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds, idling the main looper after
        // each sleep so posted results run. On timeout the final assert fails.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void startShowsThreeTabsAndTheDrawer() {
        MainActivityPagerSlidingTab main = launch(new Intent());
        // Three tabs; the titles of the first and third pages are checked, and the drawer list
        // holds eight entries.
        assertEquals(3, main.mTabStrip.tabCount);
        assertEquals("VPN", main.mPager.getAdapter().getPageTitle(0));
        assertEquals("Points", main.mPager.getAdapter().getPageTitle(2));
        assertEquals(8, main.mDrawerListView.getAdapter().getCount());
        // The title bar's left button is what opens the drawer here, as the final assert shows.
        main.mTitleBar.findViewById(R.id.common_title_bar_left_back).performClick();
        // The drawer slides in frame by frame; each drawn frame moves it on.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        // 30 frames of 50 ms, 1.5 seconds of looper time in all, each followed by drawing the
        // whole window into a 320x480 bitmap so the slide animation advances.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        // 3 is Gravity.LEFT, the edge the drawer slides in from.
        assertTrue(main.mDrawerLayout.isDrawerOpen(3));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivityPagerSlidingTab main = launch(new Intent());
        // Expected screen for each drawer position. The null entries, at positions 2 and 5, expect
        // an ACTION_VIEW intent rather than a named activity. Only the first seven of the eight
        // entries are clicked.
        Class<?>[] screens = {SettingsActivity.class, FeedbackActivity.class, null, ChooseInviteActivity.class,
                PromotionCodeActivity.class, null, AboutActivity.class};
        for (int position = 0; position < screens.length; position++) {
            // Clicks with a null view, passing the position as the row id as well.
            main.mDrawerListView.performItemClick(null, position, position);
            // Each click must start one activity, taken in order from the application's queue of
            // started activities; a click that starts none fails the assertNotNull with its
            // position.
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
        // Overrides the setUp value, so this launch shows the intro dialog.
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", false);
        launch(new Intent());
        // Advances the main looper one second, so the intro dialog is showing before ShadowDialog
        // is asked for the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.Dialog intro = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The get-start button must store vpn_intro_visited as true, which is checked once the
        // looper has idled.
        intro.findViewById(R.id.get_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefHelper.getInstance().getBoolean("vpn_intro_visited", false));
    }

    /** After the load the daily check-in dialog shows, its content as wide as its button; a friend redeemed this device's invite code, so the invite-friends dialog follows it. */
    @Test
    public void theInviteFriendsDialogFollowsTheCheckInDialog() throws Exception {
        inviteFriendsDialogFollowsTheCheckInDialog(true, "invited-friend-device-01");
    }

    /** With no stored user or token the launch logs in, then reads the user again: the redeemed invite still reaches the dialog. */
    @Test
    public void onALaunchThatLogsInTheInviteFriendsDialogFollowsTheCheckInDialog() throws Exception {
        inviteFriendsDialogFollowsTheCheckInDialog(false, "invited-friend-device-02");
    }

    private void inviteFriendsDialogFollowsTheCheckInDialog(boolean returningUser, String friendUuid) throws Exception {
        // A last daily-dialog time of 0 makes the check-in dialog due on this launch.
        PrefHelper.setLastDailyDialogShowTime(0L);
        VpnCloudService cloud = VpnCloudService.getInstance();
        // Logs in this device, by its padded Android ID, and the friend device directly through
        // the cloud service, blocking for each result.
        LoginInfo me = cloud.loginByUuid(DeviceUtils.getPaddedAndroidId(RuntimeEnvironment.getApplication())).blockingFirst();
        LoginInfo friend = cloud.loginByUuid(friendUuid).blockingFirst();
        // With the friend's token stored, registerGain redeems this device's invite code as the
        // friend; the token is then replaced or cleared below.
        PrefHelper.getInstance().setToken(token(friend));
        cloud.registerGain(me.getUserInfo().getInviteCode()).blockingFirst();
        // A returning user gets this device's token and user info stored, so the launch needs no
        // login. Otherwise the token is blanked (setUp already blanked the user info), so the
        // launch must log in itself and read the user again.
        if (returningUser) {
            PrefHelper.getInstance().setToken(token(me));
            PrefHelper.getInstance().setUserInfo(me.getUserInfo());
        } else {
            PrefHelper.getInstance().putString("free_vpn_login_token", "");
        }

        launch(new Intent());
        // The auto check-in switch identifies the showing dialog as the daily check-in dialog.
        waitFor(() -> {
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && shown.findViewById(R.id.auto_check_in_switch) != null;
        });
        // While the check-in dialog is the current task, the popup queue already holds the invite
        // dialog at index 1.
        assertTrue(TaskManager.getInstance().tasks.get(1) instanceof InviteFriendsDialog);
        View root = ((DailyCheckInDialog) TaskManager.getInstance().currentTask).rootView;
        View button = root.findViewById(R.id.tv_safe_browsing_dialog_goback);
        // A layout check: the banner must be at least as wide as the go-back button.
        assertTrue(root.findViewById(R.id.banner_main).getWidth() >= button.getWidth());
        // After this click, the current task must become the invite dialog, and it must be
        // showing.
        button.performClick();
        waitFor(() -> TaskManager.getInstance().currentTask instanceof InviteFriendsDialog
                && ((InviteFriendsDialog) TaskManager.getInstance().currentTask).isShowing());
    }

    /**
     * Copies only the access and refresh tokens from a login result into the Token type that
     * PrefHelper.setToken takes.
     */
    private static Token token(LoginInfo login) {
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        return token;
    }

    /** A later launch from the launcher requests the open-app ad (stamped) and the splash ends without blocking. */
    @Test
    public void laterLaunchRunsTheSplashAndItEnds() throws Exception {
        // A daily-dialog time of now keeps the check-in dialog out of this launch. An ad time of 0
        // lets the open-app ad be requested, and the request must stamp a later time.
        PrefHelper.setLastDailyDialogShowTime(System.currentTimeMillis());
        PrefHelper.getInstance().putLong("LAST_OPEN_APP_AD_SHOW_TIME", 0L);
        final MainActivityPagerSlidingTab main = launch(new Intent());
        // Checked straight after setup, so the stamp must be written during the launch itself,
        // before any looper polling.
        assertTrue(PrefHelper.getInstance().getLong("LAST_OPEN_APP_AD_SHOW_TIME", 0L) > 0);
        // The splash layout must reach GONE within waitFor's limit of about 5 seconds, which shows
        // that the splash does not block.
        waitFor(() -> main.mSplashAdLayout.getVisibility() == View.GONE);
    }

    @Test
    public void failedLoginShowsRetryAndRetrySucceedsWithTheServerBack() throws Exception {
        // With the stub stopped before launch, the login fails and the error prompt must become
        // visible.
        stubserver.StubServer.stop();
        final MainActivityPagerSlidingTab main = launch(new Intent());
        waitFor(() -> main.mErrorPromptView.getVisibility() == View.VISIBLE);
        // Restarted before Retry is clicked, so the retried login succeeds, stores user info and
        // hides the prompt.
        stubserver.StubServer.start();
        main.mErrorPromptView.findViewById(R.id.btn).performClick();
        waitFor(() -> PrefHelper.getInstance().getUserInfo() != null);
        assertEquals(View.GONE, main.mErrorPromptView.getVisibility());
    }
}
