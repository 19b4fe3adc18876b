/*
 * MenuEvent reports a single menu action code under cmvpn_menu, with version 1, through report
 * with state 1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class MenuEvent extends ReportEvent {
    // 行为类型
    private byte action;
    // 版本号
    private short version = 1;

    public MenuEvent(byte action) {
        this.action = action;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_menu";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Like MainPageEvent, the byte action is stored as a short.
        bundle.putShort("action", action);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
