/*
 * Holds the state of one VPN connection attempt and reports it. A random UUID becomes sessionId,
 * and the connection code writes the flags and counters. addLog feeds a LogBuffer whose text goes
 * into error reports, fillRecord builds the SessionRecord, and checkRapidReconnect tracks attempt
 * timestamps to spot reconnect bursts. Most methods lock the session itself, while
 * checkRapidReconnect locks the attempts list, so the two never block each other.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.cloud.model.VPNConfig;
import com.cmcm.freevpn.report2.ConnectionBehaviorEvent;
import com.cmcm.freevpn.report2.ConnectionErrorEvent;
import com.cmcm.freevpn.report2.ConnectionStartEvent;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.vpnservice.VpnConnectionInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 一次连接涉及到的数据信息与打点上报
 */
@SuppressWarnings("WeakerAccess")
public final class VpnSession {
    /**
     * Guarded in checkRapidReconnect by the list's own monitor rather than by the session lock.
     */
    public ArrayList<SessionAttempt> attempts = new ArrayList<>();
    /**
     * A negative attemptLimit turns burst detection off.
     */
    public int attemptLimit = 6;
    public long attemptWindowMs = 90_000;
    UUID sessionUuid = UUID.randomUUID();
    public volatile int state;
    public volatile Bitmap regionFlag;
    public volatile int subState;
    volatile String regionId;
    volatile int connectionStatus;
    volatile byte connectionType;
    volatile String connectingProfileUuid;
    volatile boolean isConnectingFlag;
    volatile boolean userCanceled;
    volatile boolean sessionCounted;
    volatile boolean sessionEnded;
    volatile boolean sessionEverConnected;
    volatile boolean connectionReported;
    volatile boolean hadReportError;
    public volatile long connectStartTime;
    public volatile long downBytes;
    public volatile long upBytes;
    public volatile long lastSeenBytes = 0;
    public volatile long lastSeenTime = 0;
    volatile int errorCode;
    public volatile boolean vpnStarted = false;
    public volatile int lastState = -2;
    public volatile boolean firstAttemptFlag;
    public volatile boolean firstAttempt = true;
    volatile boolean connectingProfile;
    public volatile int cancelVia = 0;
    public volatile int errorCount = 0;
    public volatile byte disconnectReason = 0;
    public volatile String disconnectDetail = "";
    public volatile String lastMessage = "";
    public volatile boolean debugEnabled = false;
    public volatile boolean reportedFailure = false;
    /**
     * checkRapidReconnect sets this to the span, in ms, of the attempt window that triggered burst
     * detection.
     */
    public volatile long burstInterval = 0;
    public volatile boolean burstDetected = false;
    public volatile boolean paused;
    public volatile long connectingStartTime;
    public volatile long connectedTime;
    public volatile String tag = "";
    public volatile boolean aborted;
    public volatile boolean connected;
    public volatile boolean networkChanged;
    public volatile int reconnectType;
    public volatile boolean replayReported;
    public volatile boolean permissionRevoked;
    public volatile boolean rapidReconnectReported;
    public volatile boolean tunOpenFailed;
    public volatile boolean dropped;
    public volatile boolean retryDisabled;
    public volatile int authErrorCount;
    public volatile int replayErrorCount;
    public volatile String currentNetwork;
    String sessionId;
    public String vipSessionId;
    public String profileName;
    public String profileId;
    public boolean hasProfileChanged;
    public boolean shouldRetry = false;
    public int retryCount = 0;
    public int maxRetries = 0;
    public boolean retryScheduled = false;
    private SessionRecord record;
    private VpnConnectionInfo profile;
    private long sessionStartTime;
    Object lock;
    VPNConfig config;
    /**
     * Per-session log: addLog writes it, and getLogText renders it for reportStatus.
     */
    private LogBuffer logBuffer = new LogBuffer();

    public VpnSession() {
        // sessionId is fixed here from sessionUuid; matchesSession and every report use it.
        this.sessionId = this.sessionUuid.toString();
    }

    /**
     * 记录一次连接尝试;在 attemptWindowMs 内达到 attemptLimit 次时返回 true
     */
    public final boolean checkRapidReconnect() {
        synchronized (this.attempts) {
            // Once a burst has been found, later calls return false and record nothing.
            if (this.burstDetected) {
                return false;
            }
            if (this.attemptLimit < 0) {
                return false;
            }
            SessionAttempt attempt = new SessionAttempt();
            attempt.timestamp = System.currentTimeMillis();
            this.attempts.add(attempt);

            // A sliding window over the last attemptLimit attempts. With limit 6 and 90 000 ms,
            // attempts at 0, 10, 20, 30, 40 and 50 s span 50 s and return true. If the sixth came
            // at 100 s instead, the oldest is dropped and the next call measures from 10 s. A
            // limit of 0 or 1 makes the first call return true, since its span is 0.
            if (this.attempts.size() >= this.attemptLimit) {
                SessionAttempt firstAttempt = this.attempts.get(0);
                long timeSpan = attempt.timestamp - firstAttempt.timestamp;
                if (timeSpan <= this.attemptWindowMs) {
                    this.burstDetected = true;
                    this.burstInterval = timeSpan;
                    return true;
                }

                this.attempts.remove(0);
            }

            return false;
        }
    }

    public final synchronized void addLog(final int type, final int code,
                                          final String message, final long timestamp) {
        // Entries arriving after sessionEnded is set are dropped, so the log text stops changing
        // once the session is over.
        if (!this.sessionEnded) {
            final LogBuffer.LogEntry entry = new LogBuffer.LogEntry();
            entry.message = message;
            entry.type = type;
            entry.code = code;
            entry.timestamp = timestamp;
            this.logBuffer.addEntry(entry);
        }
    }

    public final synchronized void setProfile(final VpnConnectionInfo profile) {
        this.profile = profile;
    }

    public final synchronized VpnConnectionInfo getProfile() {
        return this.profile;
    }

    /**
     * Sets tunOpenFailed once the log holds a tun-open error (code 510).
     */
    final synchronized boolean checkAuthError() {
        // This method only sets tunOpenFailed and never clears it, so once it is true it stays
        // true for later calls even if the log is checked again.
        if (this.logBuffer != null && this.logBuffer.hasAuthError()) {
            this.tunOpenFailed = true;
        }
        return this.tunOpenFailed;
    }

    /**
     * Marks the session's setup as over: the request chain finished or was cancelled.
     */
    public final synchronized void pauseCurrent() {
        this.paused = true;
    }

    public final synchronized String getLogText() {
        return this.logBuffer.buildLogText();
    }

    /**
     * Creates a new record for this connection.
     */
    public final synchronized void fillRecord() {
        // Each call replaces the previous record. The new record starts at the current time, and
        // setRecordStart can overwrite that start afterwards.
        this.record = new SessionRecord();
        this.record.startTime = System.currentTimeMillis();
        this.record.endTime = -1;
        this.record.downBytes = -1;
        this.record.upBytes = -1;
        this.record.sessionId = this.sessionId;
        this.record.serverType = this.subState;
        this.record.discountScore = this.state;
        this.record.regionId = this.regionId;
        this.record.vipSessionId = this.vipSessionId;
        this.record.lastError = this.disconnectDetail;
        this.record.lastMessage =
                NetworkUtil.getWifiSsid(FreeVPNApplication.getInstance());
        if (this.record.lastMessage == null) {
            this.record.lastMessage = "";
        }
        if (this.record.lastError == null) {
            this.record.lastError = "";
        }

        if (this.profile != null) {
            this.record.connectionId = this.profile.uuid.toString();
            // firstAttemptFlag follows the profile's vipMode; with no profile it keeps its earlier
            // value. sessionStartTime takes the record's start time only when the flag is true.
            this.firstAttemptFlag = this.profile.vipMode;
        }

        if (this.firstAttemptFlag) {
            this.sessionStartTime = this.record.startTime;
        }
    }

    public final synchronized void setRecordStart(final long startTime) {
        // Has no effect until fillRecord has created a record.
        if (this.record != null) {
            this.record.startTime = startTime;
        }
    }

    public final synchronized SessionRecord getRecord() {
        return this.record;
    }

    @Override
    public final String toString() {
        // Not synchronized: it reads fields without the session lock, and it shows lastState
        // through VpnStateNames.describe.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("session: sessionId = ").append(this.sessionId)
                .append(",profile id = ")
                .append(this.profile != null ? this.profile.uuid.toString() : "")
                .append(",regionId = ")
                .append(this.regionId).append(",hadReportError = ")
                .append(this.hadReportError).append(",sessionEnded = ")
                .append(this.sessionEnded).append(",userCanceled = ")
                .append(this.userCanceled).append(",cancelVia = ")
                .append(this.cancelVia).append(",lastState = ")
                .append(VpnStateNames.describe(this.lastState))
                .append(",sessionEverConnected = ").append(this.sessionEverConnected)
                .append(",connectingProfile = ").append(this.connectingProfile)
                .append(",connectingProfileUuid = ").append(this.connectingProfileUuid);
        return stringBuilder.toString();
    }

    public final synchronized boolean matchesSession(String sessionId) {
        // A null or empty id never matches.
        return (!TextUtils.isEmpty(sessionId)) && sessionId.equals(this.sessionId);
    }

    /**
     * Null-safe wrapper over addLog. The int named message becomes the entry code and free_vpn its
     * text. The timestamp is 0, so a type-0 entry prints 0 as its time.
     */
    public static void logEvent(VpnSession session, int logInfoType, int message, String free_vpn) {
        if(session != null){
            session.addLog(logInfoType,message,free_vpn,0L);
        }
    }

    public final synchronized void markReportedError() {
        this.hadReportError = true;
    }

    public final synchronized boolean hasReportedError() {
        return this.hadReportError;
    }

    public final void reportStatus(final byte errorLevelVal,
                                   final int errorCodeVal) {
        // Elapsed milliseconds since connectStartTime, narrowed to int. The method is not
        // synchronized itself; getLogText and getProfile each take the session lock briefly.
        int generation = (int) (System.currentTimeMillis() - this.connectStartTime);
        final String log = getLogText();
        final byte currentNetwork = ConnectionBehaviorEvent
                .getNetworkType(FreeVPNApplication.getInstance());
        VpnConnectionInfo tmp = getProfile();
        // A non-empty regionId on the profile wins over the session's own regionId.
        String regionId = tmp != null && !TextUtils.isEmpty(tmp.regionId) ? tmp.regionId :
                this.regionId;
        // sendNow is used here, while the connecting and disconnect events go through send.
        new ConnectionErrorEvent(errorLevelVal, errorCodeVal
                , generation
                , regionId, log, currentNetwork, this.sessionId).sendNow();
    }

    public final synchronized void reportConnecting() {
        // connectionReported limits this to one send per session. The event's source and
        // server-type arguments are filled from disconnectReason and disconnectDetail.
        if (!this.connectionReported) {
            final byte modeVal = this.connectionType;
            String description = "";
            String serverIpVal = "";
            if (this.profile != null) {
                description = profile.description;
                serverIpVal = profile.serverIp;
            }
            byte connectionSource = this.disconnectReason;
            String serverTypeVal = this.disconnectDetail;
            new ConnectionStartEvent((byte) 1, modeVal
                    , this.sessionId, this.regionId, serverIpVal
                    , description, connectionSource, serverTypeVal).send();
            this.connectionReported = true;
        }
    }

    public final synchronized void reportDisconnected() {
        // Unlike reportConnecting, there is no once-only flag, so each call sends another event.
        final byte modeVal = this.connectionType;
        String description = "";
        String serverIpVal = "";
        if (this.profile != null) {
            description = profile.description;
            serverIpVal = profile.serverIp;
        }
        byte connectionSource = this.disconnectReason;
        String serverTypeVal = this.disconnectDetail;
        new ConnectionStartEvent((byte) 2, modeVal
                , this.sessionId, this.regionId, serverIpVal
                , description, connectionSource, serverTypeVal).send();
    }

    /**
     * One entry in attempts: the wall-clock time of a connection attempt.
     */
    public static final class SessionAttempt {
        public long timestamp;
    }
}
