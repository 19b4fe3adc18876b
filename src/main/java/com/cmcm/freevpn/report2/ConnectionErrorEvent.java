/*
 * ConnectionErrorEvent reports a connection failure, with action, reason, time, server, message,
 * network and session, under cmvpn_connection_error. A static counter gives each new instance a
 * running number. send() and sendNow() differ only in the state they pass to ReportEvent.report.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public final class ConnectionErrorEvent extends ReportEvent {
    // 会话id
    String sessionId = "";
    // 行为类型
    byte action;
    // 错误类型
    int errorReason;
    // 连接时间
    int connectTime;
    // 服务器
    String server;
    // 错误信息
    String errorMessage;
    // 网络状态
    byte network;
    // 上一个状态
    int lastState;

    // 事件计数
    private static volatile int count = 0;
    // 本事件的序号
    private int eventIndex = 0;

    /**
     * This short form leaves errorMessage null, network 0 and sessionId as the empty string.
     */
    public ConnectionErrorEvent(byte action, int errorReason, int connectTime, String server) {
        this.action = action;
        this.errorReason = errorReason;
        this.connectTime = connectTime;
        this.server = server;
        // 设置eventIndex
        ++count;
        eventIndex = count;
    }

    public ConnectionErrorEvent(byte action, int errorReason, int connectTime, String server, String errorMessage, byte network, String sessionId) {
        this.action = action;
        this.errorReason = errorReason;
        this.connectTime = connectTime;
        this.server = server;
        this.errorMessage = errorMessage;
        this.network = network;
        this.sessionId = sessionId;
        // 设置eventIndex
        ++count;
        eventIndex = count;
    }

    public final String getEventName() {
        return "cmvpn_connection_error";
    }

    public final void send() {
        // Passing 1 leads report into the onReport callback.
        super.report(1);
    }

    public final void sendNow() {
        // Passing 0 leads report into the onReportFailed callback. Apart from that, the logging
        // path is the same.
        super.report(0);
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("session_id", sessionId);
        bundle.putByte("action", action);
        bundle.putInt("error_reason", errorReason);
        bundle.putInt("connect_time", connectTime);
        bundle.putString("server", server);
        bundle.putString("error_message", errorMessage);
        bundle.putByte("network", network);
        // Nothing in this class assigns lastState, so it is reported as 0 unless code in the same
        // package sets it.
        bundle.putInt("last_state", lastState);
        bundle.putInt("ver", 3);
        return bundle;
    }
}
