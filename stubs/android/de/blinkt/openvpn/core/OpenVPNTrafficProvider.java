// Stand-in for the engine fork's de.blinkt.openvpn.core.OpenVPNTrafficProvider (VPN engine, not
// served by any registry): publishes the tunnel's byte counts through the app's TrafficMonitor hook.
package de.blinkt.openvpn.core;

import android.arch.lifecycle.LiveData;
import android.util.Pair;

import app.vpnstate.TrafficMonitor;

public final class OpenVPNTrafficProvider {
    private static final TrafficMonitor MONITOR = new TrafficMonitor() {
    };

    public static LiveData<Pair<Long, Long>> getTraffic() {
        return MONITOR.getTraffic();
    }

    static void update(long upload, long download) {
        MONITOR.updateTraffic(upload, download);
    }
}
