/*
 * ConnectionStartEvent reports the start of a connection attempt, with session ids, action,
 * source, server, scene and app, under cmvpn_connection_start. The constructor also records
 * whether usage access is currently granted. isVpnScene classifies scene codes for callers.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

import com.cmcm.freevpn.permission.UsageAccessHelper;

public final class ConnectionStartEvent extends ReportEvent {
    // 会话id
    String sessionId = "";
    // 会话连接id
    String sessionConnId = "";

    // 行为类型
    byte action;
    // 连接来源
    byte source;
    // 服务器
    String server;
    // 服务器 IP
    String serverIp;
    // 连接启动场景
    byte scene = 0;
    // 应用
    String app = "";
    // 是否已有 UsageAccess 权限
    byte appUsagePerm = 0;

    // 事件计数
    private static volatile int count = 0;
    // 本事件的序号
    private int eventIndex = 0;

    /**
     * Each construction increments the shared counter, so eventIndex reflects creation order
     * across all instances.
     */
    public ConnectionStartEvent(byte action, byte source, String sessionId, String server, String serverIp, String sessionConnId, byte scene, String app) {
        this.action = action;
        this.source = source;
        this.sessionId = sessionId;
        this.sessionConnId = sessionConnId;
        this.server = server;
        this.serverIp = serverIp;
        // 设置eventIndex
        ++count;
        eventIndex = count;
        // scene & app
        this.scene = scene;
        this.app = app;
        // The flag is 1 when access is held and 2 when it is not. The field's initial 0 never
        // survives construction.
        appUsagePerm = UsageAccessHelper.hasUsageAccess() ? (byte) 1 : (byte) 2;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_connection_start";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("session_id", sessionId);
        bundle.putString("session_conn_id", sessionConnId);

        bundle.putByte("action", action);
        bundle.putByte("source", source);
        bundle.putString("server", server);
        bundle.putString("server_ip", serverIp);
        bundle.putByte("scene", scene);
        bundle.putString("app", app);
        bundle.putByte("app_usage_perm", appUsagePerm);

        bundle.putInt("ver", 1);
        return bundle;
    }

    public final void send() {
        // State 0 sends this event through the onReportFailed callback branch in report.
        super.report(0);
    }

    public static boolean isVpnScene(byte scene) {
        // This returns true only for scene codes 1, 9, 11 and 17. For example, 17 gives true and 2
        // gives false.
        return scene == 1 ||
               scene == 11 ||
               scene == 17 ||
               scene == 9;
    }
}
