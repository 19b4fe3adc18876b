/*
 * AutoConnectCoverEvent reports an action code and a short duration under
 * cmvpn_auto_connect_cover. send() routes it through ReportEvent.report with state 1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class AutoConnectCoverEvent extends ReportEvent {
    // 行为类型
    private final byte action;
    // 时长
    private final short duration;
    // 版本号
    private short version = 1;

    public AutoConnectCoverEvent(byte action, short duration) {
        this.action = action;
        this.duration = duration;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_auto_connect_cover";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        // Because duration is a short, any caller narrowing a larger number must keep it within
        // -32768 to 32767.
        bundle.putShort("duration", duration);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
