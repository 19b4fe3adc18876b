/*
 * ConnectionBehaviorEvent reports one connection's mode, server, network, traffic, time, reason
 * and points under cmvpn_connection_behavior. sessionId and reason are public, so a caller can set
 * them after construction. The static getNetworkType maps NetworkUtil's codes to the values this
 * event reports.
 */
package com.cmcm.freevpn.report2;

import android.content.Context;
import android.os.Bundle;

import com.cmcm.freevpn.util.NetworkUtil;

public final class ConnectionBehaviorEvent extends ReportEvent {
    /**
     * The constructor never sets this field, so a caller must assign it before send(); otherwise
     * the bundle carries null under session_id.
     */
    public String sessionId;
    private byte mode;
    private String server;
    private String serverIp;
    private byte network;
    private int connectDataUpload;
    private int connectDataDownload;
    private int connectTime;
    /**
     * This field is public and can be overwritten after construction. The value present when
     * send() runs is the one reported.
     */
    public byte reason;
    private short points;

    public ConnectionBehaviorEvent(byte mode, String server, String serverIp, byte network, int connectDataUpload, int connectDataDownload, int connectTime, byte reason, short points) {
        this.mode = mode;
        this.server = server;
        this.serverIp = serverIp;
        this.network = network;
        this.connectDataUpload = connectDataUpload;
        this.connectDataDownload = connectDataDownload;
        this.connectTime = connectTime;
        this.reason = reason;
        this.points = points;
    }

    @Override
    public final String getEventName() {
        return "cmvpn_connection_behavior";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("session_id", sessionId);
        bundle.putByte("mode", mode);
        bundle.putString("server", server);
        bundle.putString("server_ip", serverIp);
        bundle.putByte("network", network);
        bundle.putInt("connect_data_upload", connectDataUpload);
        bundle.putInt("connect_data_download", connectDataDownload);
        bundle.putInt("connect_time", connectTime);
        bundle.putByte("reason", reason);
        bundle.putShort("points", points);
        bundle.putInt("ver", 1);
        return bundle;
    }

    public final void send() {
        // State 0 makes report take the onReportFailed callback branch instead of onReport.
        super.report(0);
    }

    // 把网络类型映射为上报用的值
    public static byte getNetworkType(Context context) {
        // The mapping is 3 to 2, 2 to 3, 5 to 4 and 1 to 1, and any other code gives 0. For
        // example, a NetworkUtil type of 2 is reported as 3.
        int netType = NetworkUtil.getNetworkType(context);
        if (netType == 3) {
            return 2;
        } else if (netType == 2) {
            return 3;
        } else if (netType == 5) {
            return 4;
        } else if (netType == 1) {
            return 1;
        }
        return 0;
    }
}
