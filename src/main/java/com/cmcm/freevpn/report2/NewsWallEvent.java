/*
 * NewsWallEvent reports news-wall actions under cmvpn_newswall. The one-argument constructor
 * records a stay time with the action fixed at 3 and the entry fixed at 1. The other constructor
 * leaves the stay time at -1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class NewsWallEvent extends ReportEvent {
    // 行为类型
    private byte action;
    // 入口
    private byte iface;
    // 停留时间
    private int stayTime = -1;
    // 版本号
    private short version = 1;

    /**
     * @param iface  入口
     * @param action 行为类型
     */
    public NewsWallEvent(byte iface, byte action) {
        this.action = action;
        this.iface = iface;
    }

    /**
     * @param stayTime 停留时间
     */
    public NewsWallEvent(int stayTime) {
        // These fixed codes mean a stay-time report cannot carry any other action or entry.
        this.action = 0x03;
        this.iface = 0x01;
        this.stayTime = stayTime;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_newswall";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("interface", iface);
        bundle.putByte("action", action);
        // The value is -1 whenever the event came from the two-argument constructor.
        bundle.putInt("stay_time", stayTime);
        bundle.putShort("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
