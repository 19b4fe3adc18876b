/*
 * Declares the control surface of the VPN backend: mode, connecting and disconnecting, server
 * choice, the foreground notification, connection info updates, config deletion and release.
 */
package com.cmcm.freevpn.vpnservice;

import android.app.Notification;

import java.util.UUID;

public interface IVPNApi {
    void setMode(int mode);

    /**
     * VpnApiWrapper forwards these arguments by position, so the parameter order matters more than
     * the names.
     */
    VpnConnectionInfo connect(String server, String requestServerId, UUID taskId, double downloadLimit,
                              double uploadLimit, boolean premium, String serverId, boolean useShadowsocks);

    /**
     * vpn 连接断开
     */
    void disconnect();

    void selectServer(String server);

    void startForeground(final Notification notification, int id);

    void updateInfo(VpnConnectionInfo info);

    void updateInfoWithRegion(VpnConnectionInfo info, String serverId, String requestServer);

    void release();

    void deleteConfig(String server);

    public VpnConnectionInfo getCurrentInfo();

}
