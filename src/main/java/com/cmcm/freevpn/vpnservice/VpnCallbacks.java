/*
 * Groups the three listener types that VpnEventListener registers: text messages, traffic counters
 * and state info.
 */
package com.cmcm.freevpn.vpnservice;

/**
 * VPN 事件回调接口集合
 */
public final class VpnCallbacks {

    public interface MessageListener {
        void onMessage(String message);
    }

    public interface TrafficListener {
        void onTraffic(long totalByteTx, long totalByteRx, long bytesTxPerSecond, long bytesRxPerSecond);
    }

    public interface InfoListener {
        void onInfo(String stateName, String message);
    }
}
