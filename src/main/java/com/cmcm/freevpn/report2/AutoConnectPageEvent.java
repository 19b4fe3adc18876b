/*
 * AutoConnectPageEvent reports an action on the auto-connect page, together with an app name and
 * an app count, under cmvpn_auto_connect_page. The static helper builds and sends an event in one
 * call, with the entry point fixed.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public class AutoConnectPageEvent extends ReportEvent {
    private static final String TAG = AutoConnectPageEvent.class.getSimpleName();
    // 入口
    private byte iface;
    // 行为类型
    private byte action;
    // 应用
    private String app;
    // 应用个数
    private short appCount;
    // 版本号
    private short version = 1;

    public AutoConnectPageEvent(byte iface, byte action, String app, short appCount) {
        this.iface = iface;
        this.action = action;
        this.app = app;
        this.appCount = appCount;
    }

    /**
     * This helper always uses entry value 1, so callers that need another entry must use the
     * constructor and call send() themselves.
     */
    public static void sendAutoConnectPage(byte action, String app, short appCount) {
        new AutoConnectPageEvent((byte) 0x01, action, app, appCount).send();
    }

    @Override
    public final String getEventName() {
        return "cmvpn_auto_connect_page";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The iface field is written under the key interface.
        bundle.putByte("interface", iface);
        bundle.putByte("action", action);
        bundle.putString("app", app);
        bundle.putShort("app_count", appCount);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
