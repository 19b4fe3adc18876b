/*
 * NotiEvent reports notification actions under cmvpn_noti. The one-argument form fixes the action
 * at 2 and leaves appName empty. send() uses state 0, so report routes it to the onReportFailed
 * callback.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class NotiEvent extends ReportEvent {
    // 通知类型
    private byte notiType;
    // 行为类型
    private byte action;
    // 应用
    private String appName = "";
    // 版本号
    private short version = 1;

    public NotiEvent(byte notiType) {
        this.notiType = notiType;
        // 2 is the only action this constructor can produce. Other actions need the three-argument
        // form.
        this.action = 2;
    }

    public NotiEvent(byte notiType, byte action, String appName) {
        this.notiType = notiType;
        this.action = action;
        this.appName = appName;
    }

    public final String getEventName() {
        return "cmvpn_noti";
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("noti_type", notiType);
        bundle.putByte("action", action);
        bundle.putString("appname", appName);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(0);
    }
}
