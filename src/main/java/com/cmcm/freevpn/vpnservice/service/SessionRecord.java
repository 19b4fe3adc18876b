/*
 * Plain data holder for one connection's reporting values. VpnSession.fillRecord creates and fills
 * it, and toString prints the timing and traffic fields on one line.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.graphics.Bitmap;

/**
 * 保存最终用于打点上报的session信息
 */
public final class SessionRecord {
    /**
     * fillRecord sets startTime to the current time and endTime, downBytes and upBytes to -1, so
     * toString shows a negative duration until endTime is set.
     */
    public long startTime;
    public long endTime;
    public long lastActiveTime = 0;
    public int disconnectReason = -1;
    public int errorCode = -1;

    public String connectionId;
    public String sessionId;

    public volatile String regionId;
    public String vipSessionId;

    public long downBytes;
    public long upBytes;
    public float maxDownSpeed = 0f;

    public float avgDownSpeed = 0f;

    public long lastDownBytes = 0;
    public long lastDownDuration = 0;

    public float maxUpSpeed = 0f;
    public float avgUpSpeed = 0f;

    public long lastUpBytes = 0;
    public long lastUpDuration = 0;

    /**
     * fillRecord copies VpnSession.state into this field and VpnSession.subState into serverType.
     */
    public volatile int discountScore;

    public volatile int serverType;
    public volatile boolean reconnecting;
    /** Set once the record's disconnect was reported. */
    public volatile boolean reported;
    /** Network type (NetworkUtil.getNetworkType) while the tunnel was connecting. */
    public volatile int vipMode;
    public volatile Bitmap regionFlag;
    /**
     * fillRecord puts VpnSession.disconnectDetail in lastError and the current Wi-Fi SSID in
     * lastMessage, using an empty string for either when null.
     */
    public volatile String lastError = "";
    public volatile String lastMessage = "";


    public SessionRecord() {
    }

    @Override
    public final String toString() {
        return "ConnectionStartTime: " + this.startTime + " , ConnectionEndTime: "
                + this.endTime + " , Connection duration: " + (this.endTime - this.startTime)
                + " , vipSessionId: " + this.vipSessionId + " , mDownBytes: " + this.downBytes
                + " , mUpBytes: " + this.upBytes + " , lastDownMaxSpeed: " + this.maxDownSpeed
                + " , avgDownSpeed: " + this.avgDownSpeed + " , lastDownBytes: "
                + this.lastDownBytes + " , lastDownDuration: " + this.lastDownDuration
                + " , conn id: " + this.connectionId;
    }
}
