/*
 * ConnectionUseEvent reports a mode, an app name, a site and a usage time under
 * cmvpn_connection_use. All four values come from the constructor and are sent as given, with
 * version 1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class ConnectionUseEvent extends ReportEvent {
    private int mode = 0;
    private String appName = "";
    private String site = "";
    private int useTime = 0;

    public ConnectionUseEvent(int mode, String appName, String site, int useTime) {
        this.mode = mode;
        this.appName = appName;
        this.site = site;
        this.useTime = useTime;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_connection_use";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        // The app name is written under the key appname, without an underscore.
        bundle.putString("appname", appName);
        bundle.putString("site", site);
        bundle.putInt("use_time", useTime);
        bundle.putInt("ver", 1);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
