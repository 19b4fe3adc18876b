/*
 * ConnectionUnstableDebugEvent reports an error count, a duration and whether connectivity was
 * present under cmvpn_connection_unstable_debug. send() routes it through report with state 1.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

/**
 * vpn连接不稳定事件
 */
public final class ConnectionUnstableDebugEvent extends ReportEvent {
    // 错误次数
    private short errorCount;
    // 持续时长
    private short duration;
    // 是否有网络连接
    private boolean connectivity;
    // 版本号
    private short version = 1;

    public ConnectionUnstableDebugEvent(short errorCount, short duration, boolean connectivity) {
        this.errorCount = errorCount;
        this.duration = duration;
        this.connectivity = connectivity;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_connection_unstable_debug";
    }

    public final void send() {
        super.report(1);
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putShort("error_count", errorCount);
        bundle.putShort("duration", duration);
        // The flag is stored as a real Bundle boolean here, not as a 0/1 byte.
        bundle.putBoolean("connectivity", connectivity);
        bundle.putShort("ver", version);
        return bundle;
    }
}
