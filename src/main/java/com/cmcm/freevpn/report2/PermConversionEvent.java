/*
 * PermConversionEvent reports a result-way code, an action and a status under
 * cmvpn_usage_perm_conversion. The static helper sends action 0 and status 1 for a given result
 * way.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

/**
 * 用户权限转化率
 */
public final class PermConversionEvent extends ReportEvent {
    private byte resultWay;
    // 行为类型
    private byte action;
    private byte status;

    public PermConversionEvent(int resultWay, byte action, byte status) {
        // The int is narrowed to a byte, so values outside -128 to 127 wrap; for example, 200
        // becomes -56.
        this.resultWay = (byte) resultWay;
        this.action = action;
        this.status = status;
    }

    public static void sendPermConversion(int resultWay) {
        // This is the only caller-facing shortcut, and it fixes the action and status codes.
        new PermConversionEvent(resultWay, (byte) 0x00, (byte) 0x01).send();
    }

    @Override
    public final String getEventName() {
        return "cmvpn_usage_perm_conversion";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("result_way", resultWay);
        bundle.putByte("action", action);
        bundle.putByte("status", status);
        bundle.putShort("ver", (short) 1);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
