/*
 * Runs WifiAssessor on a Wi-Fi set up through Robolectric shadows, then checks the rating it
 * returns and the text WifiScanResultActivity shows for that rating. Two more tests go through
 * MainActivityPagerSlidingTab: one starts it with entry_from 107, and one clicks the scan button
 * on its second tab. joinWifi prepares the network for every test. scanAndShow catches the result
 * through the assessor's listener and opens the result screen with it. launchMain adds the sign-in
 * and prefs the main screen needs and keeps the controller for leaveMainScreen.
 */
package com.cmcm.freevpn.wifi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.view.AppSession;
import com.cmcm.freevpn.util.WifiAssessResult;
import com.cmcm.freevpn.util.WifiAssessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi security scan: WifiAssessor rates the connected Wi-Fi from its saved configuration
 * (and the VPN state, and the LAN devices it finds), and the result screen shows the rating.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {
    /**
     * Set by either the onAssessed or the onTimeout callback. It stays null if neither fires, and
     * scanAndShow asserts against that.
     */
    private WifiAssessResult assessed;
    /**
     * Only launchMain sets this, so it stays null in tests that never open the main screen, which
     * the teardown checks.
     */
    private ActivityController<MainActivityPagerSlidingTab> mainScreen;

    /**
     * The user leaves the main screen, so its Wi-Fi page stops taking events: the app's
     * singletons outlive each test here, and a page left running would answer the next test's
     * scan request first and hold the scanner.
     */
    @After
    public void leaveMainScreen() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    /** Connects this device to a Wi-Fi, secured with a WPA key or open, on a loopback-only "LAN". */
    private void joinWifi(boolean secured) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One saved configuration marked CURRENT; only its key management differs between the
        // secured and the open case.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"cafe\"";
        config.status = WifiConfiguration.Status.CURRENT;
        config.allowedKeyManagement.set(secured ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
        wifi.addNetwork(config);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007f; // 127.0.0.2
        dhcp.netmask = 0xfcffffff;   // /30
        // The DHCP info gives the assessor an address and netmask for its search for LAN devices.
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private Activity scanAndShow() {
        WifiAssessor assessor = WifiAssessor.getInstance();
        // Assigning the field replaces the singleton's listener, so any earlier listener stops
        // hearing results.
        assessor.listener = new WifiAssessor.AssessListener() {
            @Override public void onAssessed(WifiAssessResult result) { assessed = result; }
            @Override public void onUnavailable() { }
            @Override public void onTimeout(WifiAssessResult result) { assessed = result; }
            @Override public void onCancelled() { }
        };
        // run is called directly on the test thread, and the assert then checks that a callback
        // fired during it.
        assessor.new AssessTask().run();
        assertNotNull(assessed);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiScanResultActivity.class);
        // The result travels to the screen as an extra. Both type extras are fixed at 1 here,
        // while the main-screen test checks the data type the app itself sends.
        intent.putExtra("wifi_assess", assessed);
        intent.putExtra("wifi_data_type", 1);
        intent.putExtra("wifi_network_type", 1);
        return Robolectric.buildActivity(WifiScanResultActivity.class, intent).setup().get();
    }

    /**
     * Throws if the view with this id is missing or is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void securedWifiIsRatedMediumAndProtected() {
        joinWifi(true);
        Activity screen = scanAndShow();

        // A WPA-PSK configuration must rate MEDIUM, and with no connection made the VPN line must
        // read not connected.
        assertEquals(WifiAssessResult.SecurityLevel.MEDIUM, assessed.securityLevel);
        assertEquals("Security: Can be improved", text(screen, R.id.security_level_result_title));
        assertEquals("Protected", text(screen, R.id.wifi_sniffed_result));
        assertEquals("VPN not connected", text(screen, R.id.vpn_connection_result));
    }

    @Test
    public void openWifiIsRatedRiskyAndSniffable() {
        joinWifi(false);
        Activity screen = scanAndShow();

        // A configuration allowing only KeyMgmt.NONE must rate LOW.
        assertEquals(WifiAssessResult.SecurityLevel.LOW, assessed.securityLevel);
        assertEquals("Security: Risky", text(screen, R.id.security_level_result_title));
        assertEquals("Open to sniffing", text(screen, R.id.wifi_sniffed_result));
        // Not protected by the VPN: the screen offers it, and taking it returns OK to the main screen
        assertEquals(View.VISIBLE, screen.findViewById(R.id.enhance_security_layout).getVisibility());
        screen.findViewById(R.id.enhance_security_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** The main screen as the user reaches it, signed in to the replacement, with a secured Wi-Fi. */
    private MainActivityPagerSlidingTab launchMain(Intent intent) throws Exception {
        // The server is started before AppSession signs in, and the Wi-Fi is joined before the
        // main screen is built.
        StubServer.start();
        AppSession.start("wifi-tab-device-01");   // the tab pings the speed-test hosts that config names
        joinWifi(true);
        // Prefs are set as they would be after consent, after the intro, and after today's daily
        // dialog, so the main screen opens as it would for a returning user.
        PrefHelper.getInstance().setPolicyGdprEnabled(true);
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
        PrefHelper.setLastDailyDialogShowTime(System.currentTimeMillis());
        // The controller is stored before returning, so leaveMainScreen can tear it down even if
        // the test fails.
        mainScreen = Robolectric.buildActivity(MainActivityPagerSlidingTab.class, intent).setup();
        return mainScreen.get();
    }

    @Test
    public void entryFrom107RunsTheScanToItsResult() throws Exception {
        MainActivityPagerSlidingTab main = launchMain(new Intent().putExtra("entry_from", 107));
        // Polls up to 600 times, each time sleeping 50 ms and advancing the looper 100 ms, until
        // the activity starts another one; that is at most about 30 s of real time. If nothing
        // starts, the next line gets null and the test fails.
        for (int i = 0; i < 600 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiScanResultActivity.class.getName(), result.getComponent().getClassName());
        // The scan and then the speed test ran.
        assertEquals(WifiScanContract.ResultType.FULL, result.getIntExtra("wifi_data_type", 0));
    }

    @Test
    public void lostConnectionMidTestShowsNetTestErrorDialog() throws Exception {
        MainActivityPagerSlidingTab activity = launchMain(new Intent());
        ((PagerSlidingTabStrip) activity.findViewById(R.id.main_tab_strip)).tabsContainer.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.scant_btn_main).performClick();

        // The Wi-Fi drops while the test runs.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info plus a CONNECTIVITY_ACTION broadcast make the drop visible to
        // the app. Idling then delivers the broadcast and shows any dialog it causes.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recently shown dialog, and its title and subtitle must
        // be the net-test error strings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.vpn_net_test_error_popup_title),
                ((TextView) dialog.findViewById(R.id.tv_safe_browsing_dialog_title)).getText().toString());
        assertEquals(activity.getString(R.string.vpn_net_test_error_server_access),
                ((TextView) dialog.findViewById(R.id.tv_safe_browsing_dialog_sub_title)).getText().toString());
    }
}
