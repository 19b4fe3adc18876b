/*
 * Switches the protocol on SettingsActivity between the shadowsocks and open_vpn rows and watches
 * CloudConfig.isLegacyUser. It turns true once shadowsocks is applied and false after open_vpn.
 * While connected, the switch waits for a dialog to be answered; otherwise it takes effect on the
 * tap.
 */
package com.cmcm.freevpn.ui;

import android.app.Dialog;
import android.content.Intent;

import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.data.CounterState;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() throws Exception {
        // connect in the first test leaves VPN singletons behind, and they must not reach the next
        // test.
        TestCloud.resetSingletons();
    }

    @Test
    public void protocolChangeWhileConnectedAsksToReconnect() throws Exception {
        TestCloud.login("settings-device-01");
        TestCloud.loadRegions();
        TestCloud.connect("jp");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.shadowsocks).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is answered, the setting has not changed.
        assertFalse(CloudConfig.isLegacyUser());

        // The dialog's goback button confirms the switch. The setting is applied, a sticky
        // CounterState is posted and the main screen is started.
        dialog.findViewById(R.id.tv_safe_browsing_dialog_goback).performClick();
        assertTrue(CloudConfig.isLegacyUser());
        CounterState reconnect = EventBus.getDefault().getStickyEvent(CounterState.class);
        // getStickyEvent returns the last CounterState posted as sticky, so it can be read after
        // the post has happened.
        assertEquals(16, reconnect.index);
        assertTrue(reconnect.active && reconnect.ready);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityPagerSlidingTab.class.getName(), main.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing entry_from also fails.
        assertEquals(111, main.getIntExtra("entry_from", 0));
    }

    @Test
    public void protocolChangeWhileDisconnectedAppliesAtOnce() {
        // No login or connect happens here, so the VPN side is not connected.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.shadowsocks).performClick();
        assertTrue(CloudConfig.isLegacyUser());
        activity.findViewById(R.id.open_vpn).performClick();
        assertFalse(CloudConfig.isLegacyUser());
    }
}
