/*
 * Feeds InstallReferrerReceiver a URL-encoded referrer extra and checks, through PrefHelper, that
 * the utm_source channel is kept from the first broadcast while utm_content is overwritten by
 * every broadcast.
 */
package com.cmcm.freevpn.receiver;

import android.content.Intent;

import com.cmcm.freevpn.pref.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    /**
     * The value is passed still encoded. %3D stands for "=" and %26 for "&", so the first call
     * carries utm_source=gplay&utm_content=apps.
     */
    private static Intent referrer(String value) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
    }

    @Test
    public void channelIsStoredOnceAndContentEveryTime() {
        InstallReferrerReceiver receiver = new InstallReferrerReceiver();
        receiver.handleReceive(RuntimeEnvironment.getApplication(), referrer("utm_source%3Dgplay%26utm_content%3Dapps"));
        assertEquals("gplay", PrefHelper.getInstance().getString("gp_channel", ""));
        // getVpnInstallChannel returns the same stored channel.
        assertEquals("gplay", PrefHelper.getInstance().getVpnInstallChannel());
        assertEquals("apps", PrefHelper.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", ""));

        // A later referrer leaves gp_channel at "gplay" but replaces the content with "more".
        new InstallReferrerReceiver().handleReceive(RuntimeEnvironment.getApplication(),
                referrer("utm_source%3Dother%26utm_content%3Dmore"));
        assertEquals("gplay", PrefHelper.getInstance().getString("gp_channel", ""));
        assertEquals("more", PrefHelper.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", ""));
    }
}
