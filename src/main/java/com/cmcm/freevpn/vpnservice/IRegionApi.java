/*
 * Declares how a server's config is read at once, how it is fetched with a UserInfoListener passed
 * along, and how a pending fetch is cancelled by the same server and flags.
 */
package com.cmcm.freevpn.vpnservice;

import com.cmcm.freevpn.cloud.model.VPNConfig;
import com.cmcm.freevpn.vpnservice.listener.UserInfoListener;

public interface IRegionApi {
    /**
     * 获取ovpn config
     */
    VPNConfig getConfig(final String server, final int flags);

    /**
     * 获取ovpn config
     *
     * @param listener
     */
    void fetchConfig(final String server, final int flags, final UserInfoListener listener);

    void cancelFetch(final String server, final int flags);
}
