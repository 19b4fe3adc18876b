/*
 * Describes one VPN connection attempt as a mutable set of public fields that callers fill in and
 * ConnectionCache stores.
 */
package com.cmcm.freevpn.vpnservice;

import java.util.UUID;

/**
 * VPN链接情况描述信息
 */
public final class VpnConnectionInfo {
    /**
     * ConnectionCache keys entries by uuid.toString(), so this must be set before the object is
     * cached.
     */
    public UUID uuid; // 每次连接的唯一标识
    public String regionId; // 连接时选择的region id
    public String serverHost; // 目标服务器host
    public String serverIp; // 目标服务器ip
    public double downloadLimit; // 目标限速下载
    public double uploadLimit; // 目标限速上传
    /**
     * extra is package-private, so only this package can set it.
     */
    public String name;
    public int requestMode;
    /**
     * These text fields default to empty strings rather than null.
     */
    public String description = "";
    public String notes = "";
    public String requestRegionId;
    public int connectReason; // 触发连接的原因
    public boolean vipMode; // 标识当前连接是否是vip模式
    /**
     * Milliseconds since the epoch, overwritten by ConnectionCache.addConnection each time the
     * object is added.
     */
    public long connectTime; // 连接时间
    public boolean useShadowsocks = false; // 是否启用shadowsocks
    public String shadowsocksUrl = ""; // shadowsocks url
    public boolean autoReconnect = false; // 是否启用自动重连
    public String randomNo = "";
    Object extra;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mUuid: ").append(uuid).append(" , ");
        sb.append("mName: ").append(name).append(" , ");
        sb.append("regionId: ").append(regionId).append(" , ");
        sb.append("connectReason: ").append(connectReason).append(" , ");
        sb.append("isVipMode: ").append(vipMode).append(" , ");
        sb.append("requestRegionId: ").append(requestRegionId).append(" , ");
        sb.append("requestMode: ").append(requestMode).append(" , ");
        sb.append("downloadLimit: ").append(downloadLimit).append(" , ");
        sb.append("uploadLimit: ").append(uploadLimit).append(" , ");
        sb.append("useShadowsocks: ").append(useShadowsocks).append(" , ");
        sb.append("shadowsocksUrl: ").append(shadowsocksUrl);
        return sb.toString();
    }

}
