/*
 * Checks that PrefHelper, which in this process goes through PrefProvider, and PrefStore read and
 * write the same values, with non-string values kept as strings. It also pins the fallback rules
 * of the typed getters and the cap on the disconnect count kept by recordVpnConnectionChange.
 */
package com.cmcm.freevpn.pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Robolectric's app runs as the main process, so PrefHelper goes through PrefProvider. */
@RunWith(RobolectricTestRunner.class)
public class PrefHelperTest {

    @Test
    public void valuesCrossBetweenProviderAndServiceProcessStore() {
        PrefHelper.getInstance().setAutoConnEnabledList("com.a,com.b");
        PrefHelper.getInstance().putLong("app_first_launch_time", 1234L);
        assertEquals("com.a,com.b", PrefStore.getInstance().getString("auto_conn_enabled_list"));
        // A value written with putLong is read back as the string "1234".
        assertEquals("1234", PrefStore.getInstance().getString("app_first_launch_time"));

        PrefStore.getInstance().putString("bypass_vpn_switch", "true");
        PrefStore.getInstance().putString("vpn_disconnect_count", "2");
        // The string "true" is read as a boolean, and the string "2" is parsed as an int.
        assertTrue(PrefHelper.getInstance().isBypassVpnSwitch(false));
        assertEquals(2, PrefHelper.getInstance().getInt("vpn_disconnect_count", 0));
        assertEquals("com.a,com.b", PrefHelper.getInstance().getAutoConnEnabledList());
    }

    @Test
    public void emptyOrUnparsableValuesFallBackAsTheGettersSay() {
        PrefHelper.getInstance().putString("k_empty", "");
        PrefHelper.getInstance().putString("k_text", "yes");
        // An empty string counts as missing, so getString and getBoolean both return their
        // defaults. "yes" is present but is not "true", so getBoolean returns false rather than
        // the default. getInt cannot parse "yes" and returns 9.
        assertEquals("def", PrefHelper.getInstance().getString("k_empty", "def"));
        assertTrue(PrefHelper.getInstance().getBoolean("k_empty", true));
        assertFalse(PrefHelper.getInstance().getBoolean("k_text", true));
        assertEquals(9, PrefHelper.getInstance().getInt("k_text", 9));
    }

    @Test
    public void disconnectCountStopsAtThree() {
        PrefHelper pref = PrefHelper.getInstance();
        int last = 0;
        for (int i = 0; i < 4; i++) {
            assertEquals(0, pref.recordVpnConnectionChange(true));
            last = pref.recordVpnConnectionChange(false);
        }
        assertEquals(4, last);
        assertEquals(3, pref.getInt("vpn_disconnect_count", 0));
    }
}
