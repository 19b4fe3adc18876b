/*
 * Callbacks for a state change (state, sub-state, message) and for a session's end.
 */
package com.cmcm.freevpn.vpnservice.listener;

/**
 * 接收 VPN 连接状态变化
 */
public interface StatusListener {
    void onStateChanged(int state, int subState, String message);

    void onSessionEnded();
}
