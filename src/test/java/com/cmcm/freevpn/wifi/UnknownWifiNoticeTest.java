/*
 * Checks that WifiScanTask, run by hand on the test thread, posts notice 1007 for the connected
 * open network, holds it back on a second run the same day, and posts it again once the stored
 * show date is a day old. Before the runs, the test fills in everything the notifier reads: an
 * active Wi-Fi, the connected SSID with a matching saved configuration, the intro-visited pref and
 * a start time older than 30 s.
 */
package com.cmcm.freevpn.wifi;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cmcm.freevpn.pref.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notice for an open Wi-Fi: the scan that ConnectivityMonitor posts on a network change
 * (WifiScanTask) posts notification 1007 for an open network, at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownWifiNoticeTest {

    /** Moves UnknownWifiNotifier's load time (a static final) back, as if the app had run that long. */
    private static void startedSecondsAgo(int seconds) throws Exception {
        // Reflection can't write a static final field, so this takes the Unsafe singleton from its
        // private theUnsafe field and writes the long straight into the field's static storage.
        // seconds * 1000L is computed as a long, so 31 gives now minus 31000 ms.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field startTime = UnknownWifiNotifier.class.getDeclaredField("startTime");
        unsafe.putLong(unsafe.staticFieldBase(startTime), unsafe.staticFieldOffset(startTime),
                System.currentTimeMillis() - seconds * 1000L);
    }

    @Test
    public void openWifiIsAnnouncedOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        ((ShadowWifiInfo) Shadow.extract(info)).setSSID("\"airport\"");
        shadowOf(wifi).setConnectionInfo(info);
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = "\"airport\"";
        open.status = WifiConfiguration.Status.CURRENT;
        // Only KeyMgmt.NONE is allowed, which makes the saved network open.
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi.addNetwork(open);
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UnknownWifiNotifier notifier = UnknownWifiNotifier.getInstance();
        startedSecondsAgo(31);   // no notice in the first 30 s after start

        new WifiScanTask(notifier).run();
        assertNotNull(shadowOf(nm).getNotification(1007));

        // cancelAll removes the first notice, so a null after the second run shows that this run
        // posted nothing, instead of finding the old notice.
        nm.cancelAll();
        new WifiScanTask(notifier).run();
        assertNull(shadowOf(nm).getNotification(1007));

        // the next day
        PrefHelper.getInstance().putLong("unknown_wifi_noti_shown_date", System.currentTimeMillis() - 86400000L);
        new WifiScanTask(notifier).run();
        assertNotNull(shadowOf(nm).getNotification(1007));
    }
}
