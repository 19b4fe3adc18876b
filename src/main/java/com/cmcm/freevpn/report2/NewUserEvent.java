/*
 * NewUserEvent reports a new-user page step or a channel notice under cmvpn_newuser. Each
 * constructor resolves a channel string, falling back to UNKNOWN, and looks up the installer
 * package name. send() uses state 0, so report takes the onReportFailed callback branch.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefHelper;

public final class NewUserEvent extends ReportEvent {
    private byte page = 0;
    private byte action = 0;
    private String gpChannel;
    private String installSource;

    public NewUserEvent(byte page, byte action) {
        gpChannel = PrefHelper.getInstance().getGoogleChannel();
        // A missing stored channel becomes UNKNOWN, so the next check can rely on a non-null
        // value.
        if (gpChannel == null) {
            gpChannel = "UNKNOWN";
        }
        // Only page 4 falls back to the install channel. On other pages, UNKNOWN is kept.
        if ("UNKNOWN".equals(gpChannel) && page == 0x04) {
            gpChannel = PrefHelper.getInstance().getVpnInstallChannel();
            if (TextUtils.isEmpty(gpChannel)) {
                gpChannel = "UNKNOWN";
            }
        }

        // Any exception from the installer lookup is ignored, and installSource then stays null in
        // the bundle.
        try {
            installSource = FreeVPNApplication.getInstance().getPackageManager().getInstallerPackageName(FreeVPNApplication.getInstance().getPackageName());
        } catch (Exception th) {
        }

        this.page = page;
        this.action = action;
    }

    /**
     * This form leaves page at 0 and fixes the action at 3. An empty or null channel is reported
     * as UNKNOWN.
     */
    public NewUserEvent(String channel) {
        this.gpChannel = channel;
        if (TextUtils.isEmpty(gpChannel)) {
            this.gpChannel = "UNKNOWN";
        }

        try {
            installSource = FreeVPNApplication.getInstance().getPackageManager().getInstallerPackageName(FreeVPNApplication.getInstance().getPackageName());
        } catch (Exception th) {
        }
        this.action = 0x03;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_newuser";
    }

    public final void send() {
        super.report(0);
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The page and action bytes are widened and stored as ints.
        bundle.putInt("page", page);
        bundle.putInt("action", action);
        bundle.putString("gpchannel", gpChannel);
        bundle.putString("install_source", installSource);
        bundle.putInt("ver", 3);
        return bundle;
    }
}
