/*
 * Mutable summary of one session keyed by a random UUID string, with region, server and timing
 * fields and a one-line toString.
 */
package com.cmcm.freevpn.vpnservice.service;

import java.util.UUID;

/**
 * 保存session
 */
@SuppressWarnings("WeakerAccess")
public final class SessionSummary {
    private UUID sessionUuid = UUID.randomUUID();
    /**
     * This works only because sessionUuid is declared and initialised above it; reversing the two
     * lines would throw a NullPointerException.
     */
    String sessionId = sessionUuid.toString();
    public volatile boolean isFree;
    public volatile int serverType;
    public volatile int discountScore;
    public volatile String regionId;
    public volatile byte connectionType = 0;
    public volatile String lastMessage = "";
    public volatile long lastActiveStartTime;
    public volatile boolean configFetched;

    public SessionSummary() {
    }

    @Override
    public final String toString() {
        String content = "session: sessionId = " + this.sessionId + ",lastActiveStartTime = "
                + this.lastActiveStartTime + ",regionId = "
                + this.regionId + ",serverType = " + this.serverType + ",discountScore = "
                + this.discountScore;
        return content;
    }
}
