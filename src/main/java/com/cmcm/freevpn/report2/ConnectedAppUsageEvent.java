/*
 * ConnectedAppUsageEvent reports an app name paired with a server under cmvpn_connected_app_usage.
 * Both strings go into the bundle as passed, so a null argument is written as a null value.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class ConnectedAppUsageEvent extends ReportEvent {
    // 应用
    private String app;
    // 服务器
    private String server;

    public ConnectedAppUsageEvent(String app, String server) {
        this.app = app;
        this.server = server;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_connected_app_usage";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("app", app);
        bundle.putString("server", server);
        // The version is a literal 1, so there is no field to change.
        bundle.putShort("ver", (short) 1);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
