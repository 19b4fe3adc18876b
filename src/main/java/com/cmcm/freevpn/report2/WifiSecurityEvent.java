/*
 * WifiSecurityEvent reports a Wi-Fi check, with action, VPN flag, network, inspection time, device
 * count, speeds and ping, under cmvpn_wifi_security. All values except the version are final and
 * set once in the constructor. send() routes the event through report with state 1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class WifiSecurityEvent extends ReportEvent {
    // 行为类型
    private final byte action;
    // 是否启动VPN
    private final boolean isVpn;
    // 网络状态
    private final byte network;
    // 检测时间
    private final int inspectTime;
    // 设备数量
    private final short deviceNum;
    // 下行速度
    private final int downSpeed;
    // 上行速度
    private final int upSpeed;
    // ping
    private final int ping;
    // 版本号
    private short version = 1;

    /**
     * No value is range-checked. deviceNum must already fit in a short when passed.
     */
    public WifiSecurityEvent(byte action, boolean isVpn, byte network, int inspectTime, short deviceNum, int downSpeed, int upSpeed, int ping) {
        this.action = action;
        this.isVpn = isVpn;
        this.network = network;
        this.inspectTime = inspectTime;
        this.deviceNum = deviceNum;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        this.ping = ping;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_wifi_security";
    }

    public final void send() {
        super.report(1);
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        // The boolean is encoded as a byte, 1 for true and 0 for false, unlike
        // ConnectionUnstableDebugEvent, which stores a real boolean.
        bundle.putByte("is_vpn", isVpn ? (byte) 0x01 : (byte) 0x00);
        bundle.putByte("network", network);
        bundle.putInt("inspect_time", inspectTime);
        bundle.putShort("device_num", deviceNum);
        bundle.putInt("down_speed", downSpeed);
        bundle.putInt("up_speed", upSpeed);
        bundle.putInt("ping", ping);
        // The version is written as a short, like most event types in this package.
        bundle.putShort("ver", version);
        return bundle;
    }
}
