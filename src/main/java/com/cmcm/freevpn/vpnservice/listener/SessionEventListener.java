/*
 * Declares two no-argument callbacks for a session connecting and disconnecting.
 */
package com.cmcm.freevpn.vpnservice.listener;

public interface SessionEventListener {
    void onConnected();

    void onDisconnected();
}
