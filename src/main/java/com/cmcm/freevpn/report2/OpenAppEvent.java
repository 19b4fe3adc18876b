/*
 * OpenAppEvent reports an app-open action, fixed at 1, with its source under cmvpn_open_app.
 * send() uses state 0.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class OpenAppEvent extends ReportEvent {
    private short version = 1;
    // 行为类型
    private byte action = 1;
    // 打开来源
    private int source;

    public OpenAppEvent(int source) {
        this.source = source;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_open_app";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        // The int source is narrowed to a byte, so only its low 8 bits survive; for example, 300
        // is sent as 44.
        bundle.putByte("source", (byte) source);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(0);
    }
}
