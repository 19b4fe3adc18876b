/*
 * Declares paired add and remove methods for message, traffic and info listeners. VpnApiWrapper
 * forwards each pair to its backend when the backend implements this interface.
 */
package com.cmcm.freevpn.vpnservice;

/**
 * VPN 事件回调
 */
public interface VpnEventListener {
    void addMessageListener(VpnCallbacks.MessageListener listener);

    void removeMessageListener(VpnCallbacks.MessageListener listener);

    void addTrafficListener(VpnCallbacks.TrafficListener listener);

    void removeTrafficListener(VpnCallbacks.TrafficListener listener);

    void addInfoListener(VpnCallbacks.InfoListener listener);

    void removeInfoListener(VpnCallbacks.InfoListener listener);
}
