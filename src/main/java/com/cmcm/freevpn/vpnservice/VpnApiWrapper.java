/*
 * Exposes one singleton that implements the VPN, region and event interfaces by forwarding each
 * call to a backend object created by reflection. The backend is loaded once in the private
 * constructor. The region and event roles are filled only when that same object also implements
 * those interfaces. When a role is missing, its void methods do nothing and its value-returning
 * methods give null, so callers get null results rather than exceptions.
 */
package com.cmcm.freevpn.vpnservice;

import android.app.Notification;

import com.cmcm.freevpn.cloud.model.VPNConfig;
import com.cmcm.freevpn.vpnservice.listener.UserInfoListener;

import java.util.UUID;

/**
 * 对VpnApi的一个包装，调用转发给反射加载的实现类
 */
public class VpnApiWrapper implements IRegionApi, IVPNApi, VpnEventListener {
    /**
     * Backend created by reflection; null if loading failed.
     */
    private IVPNApi api;
    private IRegionApi regionApi;
    private VpnEventListener eventListener;
    private static VpnApiWrapper instance;

    /**
     * Creates the single instance lazily under the class lock, so the reflective load runs at most
     * once per process.
     */
    public synchronized static VpnApiWrapper getInstance() {
        if (instance == null) {
            instance = new VpnApiWrapper();
        }
        return instance;
    }

    /**
     * Class.forName plus newInstance needs the named class to exist and to have an accessible
     * no-argument constructor. Any failure, including the cast, is swallowed and leaves all three
     * delegates null.
     */
    private VpnApiWrapper() {
        try {
            IVPNApi support = (IVPNApi) Class.forName("com.cmcm.freevpn.vpnservice.OpenVpnApi").newInstance();
            if (support != null) {
                api = support;
                if (api instanceof IRegionApi) {
                    regionApi = (IRegionApi) api;
                }
                if (api instanceof VpnEventListener) {
                    eventListener = (VpnEventListener) api;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void disconnect() {
        if (api != null) {
            api.disconnect();
        }
    }

    @Override
    public final void setMode(final int mode) {
        if (api != null) {
            api.setMode(mode);
        }
    }

    @Override
    public final void selectServer(final String server) {
        if (api != null) {
            api.selectServer(server);
        }
    }

    @Override
    public final void deleteConfig(String server) {
        if (api != null) {
            api.deleteConfig(server);
        }
    }

    @Override
    public final void release() {
        if (api != null) {
            api.release();
        }
    }

    @Override
    public final VpnConnectionInfo getCurrentInfo() {
        return (api != null ? api.getCurrentInfo() : null);
    }


    /**
     * Passes the arguments through in the same order. Returns null when no backend was loaded,
     * otherwise whatever the backend returns.
     */
    @Override
    public final VpnConnectionInfo connect(String server, String config, UUID uuid, double downloadSpeed, double uploadSpeed,
                                     boolean premium, String regionId, boolean autoReconnect) {
        return (api != null ? api.connect(server, config, uuid, downloadSpeed, uploadSpeed, premium, regionId, autoReconnect) : null);
    }

    @Override
    public final void updateInfoWithRegion(VpnConnectionInfo info, String serverId, String requestServer) {
        if (api != null) {
            api.updateInfoWithRegion(info, serverId, requestServer);
        }
    }

    @Override
    public final void updateInfo(VpnConnectionInfo info) {
        if (api != null) {
            api.updateInfo(info);
        }
    }

    /**
     * This uses regionApi, not api, so it can return null even when the VPN backend loaded, if
     * that backend does not implement IRegionApi.
     */
    @Override
    public final VPNConfig getConfig(String server, int flags) {
        return (regionApi != null ? regionApi.getConfig(server, flags) : null);
    }

    @Override
    public final void cancelFetch(String server, int flags) {
        if (regionApi != null) {
            regionApi.cancelFetch(server, flags);
        }
    }

    @Override
    public final void fetchConfig(String server, int flags, UserInfoListener listener) {
        if (regionApi != null) {
            regionApi.fetchConfig(server, flags, listener);
        }
    }

    /**
     * All six listener methods forward to eventListener and silently drop the call when the
     * backend does not implement VpnEventListener.
     */
    @Override
    public final void addMessageListener(VpnCallbacks.MessageListener listener) {
        if (eventListener != null) {
            eventListener.addMessageListener(listener);
        }
    }

    @Override
    public final void removeMessageListener(VpnCallbacks.MessageListener listener) {
        if (eventListener != null) {
            eventListener.removeMessageListener(listener);
        }
    }

    @Override
    public final void addTrafficListener(VpnCallbacks.TrafficListener listener) {
        if (eventListener != null) {
            eventListener.addTrafficListener(listener);
        }
    }

    @Override
    public final void removeTrafficListener(VpnCallbacks.TrafficListener listener) {
        if (eventListener != null) {
            eventListener.removeTrafficListener(listener);
        }

    }

    @Override
    public final void addInfoListener(VpnCallbacks.InfoListener listener) {
        if (eventListener != null) {
            eventListener.addInfoListener(listener);
        }

    }

    @Override
    public final void removeInfoListener(VpnCallbacks.InfoListener listener) {
        if (eventListener != null) {
            eventListener.removeInfoListener(listener);
        }

    }

    /**
     * Forwarded like the other IVPNApi calls; nothing happens when no backend was loaded.
     */
    @Override
    public final void startForeground(Notification notification, int id) {
        if (api != null) {
            api.startForeground(notification, id);
        }

    }

}
