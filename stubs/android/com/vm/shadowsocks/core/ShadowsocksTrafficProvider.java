// Stand-in for the shadowsocks-android-java fork's com.vm.shadowsocks.core.ShadowsocksTrafficProvider
// (VPN engine, not served by any registry): publishes the proxy's byte counts through the app's
// TrafficMonitor hook.
package com.vm.shadowsocks.core;

import android.arch.lifecycle.LiveData;
import android.util.Pair;

import app.vpnstate.TrafficMonitor;

public final class ShadowsocksTrafficProvider {
    private static final TrafficMonitor MONITOR = new TrafficMonitor() {
    };

    public static LiveData<Pair<Long, Long>> getTraffic() {
        return MONITOR.getTraffic();
    }

    static void update(long upload, long download) {
        MONITOR.updateTraffic(upload, download);
    }
}
