/*
 * Snapshot of the Wi-Fi DHCP settings, taken once in the constructor and never refreshed.
 * DhcpInfo's ints are turned into dotted strings, and the gateway is also kept as the number
 * ipToLong gives; longToIp writes a number with its highest byte first.
 */
package com.cmcm.freevpn.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network this device is on, as DHCP gave it: own address, prefix length and gateway.
 * Without Wi-Fi information the addresses stay 0.0.0.0 and the prefix /24.
 */
public final class NetworkConfig {
    public String selfIp = "0.0.0.0";
    public int prefixLength = 24;
    public String gatewayIp = "0.0.0.0";
    public long gatewayIpValue;

    public NetworkConfig(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager != null ? wifiManager.getDhcpInfo() : null;
        if (dhcpInfo != null) {
            selfIp = dhcpToIp(dhcpInfo.ipAddress);
            gatewayIp = dhcpToIp(dhcpInfo.gateway);
            if (dhcpInfo.netmask != 0) {
                prefixLength = Integer.bitCount(dhcpInfo.netmask);
            }
        }
        gatewayIpValue = ipToLong(gatewayIp);
    }

    /**
     * DhcpInfo holds an address with its first byte lowest.
     */
    private static String dhcpToIp(int address) {
        return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "." + (address >>> 24);
    }

    public static long ipToLong(String ip) {
        return NetworkDiscoveryTask.ipToLong(ip);
    }

    public static String longToIp(long ip) {
        return (ip >> 24 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip & 0xff);
    }
}
