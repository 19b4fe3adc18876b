/*
 * MainPageEvent reports main-page actions under cmvpn_mainpage. The second constructor fixes the
 * action at 8 and carries a target server and a points value. The single-argument form leaves the
 * server empty and points at -1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class MainPageEvent extends ReportEvent {
    private byte action;
    private String server = "";
    private short points = -1;
    private short version = 2;

    public MainPageEvent(byte action) {
        this.action = action;
    }

    public MainPageEvent(String targetServer, short points) {
        this.action = 0x08;
        this.server = targetServer;
        this.points = points;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_mainpage";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The byte action is widened and stored as a short, so readers must fetch it as a short,
        // not as a byte; an action of 8 is stored as short 8.
        bundle.putShort("action", action);
        bundle.putString("server", server);
        bundle.putShort("points", points);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
