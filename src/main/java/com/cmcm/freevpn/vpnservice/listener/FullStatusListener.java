/*
 * Combines state-change and session connect/disconnect callbacks in one listener type.
 */
package com.cmcm.freevpn.vpnservice.listener;

public interface FullStatusListener extends StatusListener, SessionEventListener {
}
