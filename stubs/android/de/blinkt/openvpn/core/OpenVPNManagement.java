// Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNManagement (VPN engine, not served by any
// registry): the control channel of a running tunnel.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    void reconnect();

    boolean stopVPN(boolean replaceConnection);
}
