/*
 * NewsCardEvent reports an entry code and an action, with an optional app name, under
 * cmvpn_newscard. The two-argument constructor leaves appName as the empty string, so the bundle
 * always has a string value unless null is passed.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class NewsCardEvent extends ReportEvent {
    // 入口
    private byte iface;
    // 行为类型
    private byte action;
    // 应用
    private String appName = "";
    // 版本号
    private short version = 1;

    public NewsCardEvent(byte iface, byte action) {
        this.iface = iface;
        this.action = action;
    }

    public NewsCardEvent(byte iface, byte action, String appName) {
        this.iface = iface;
        this.action = action;
        this.appName = appName;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_newscard";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("interface", iface);
        bundle.putByte("action", action);
        bundle.putString("appname", appName);
        // The version is written as a short, unlike the int used by several connection events.
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
