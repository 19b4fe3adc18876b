// Stand-in for the shadowsocks-android-java fork's com.vm.shadowsocks.core.LocalVpnService (VPN
// engine, not served by any registry). A tunnel is a device, so no tun interface is opened: a worker
// thread checks the proxy URL (ss://method:password@host:port, that part maybe base64-coded), reports
// CONNECTING and CONNECTED (or DISCONNECTED for a URL it cannot use), then the app's own traffic
// every 2 s while isRunning holds.
package com.vm.shadowsocks.core;

import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.vpnstate.VpnLevel;

public class LocalVpnService extends VpnService implements Runnable {
    public interface StatusListener {
        void onShadowsocksStateChanged(String state, Boolean isRunning, VpnLevel level);
    }

    public static volatile String shadowsocksUrl;
    public static volatile String serverIp;
    public static volatile boolean autoReconnect;
    public static volatile boolean isRunning;
    public static volatile String profileUuid;

    private static final List<StatusListener> listeners = new CopyOnWriteArrayList<>();
    private Thread worker;

    public static void addListener(StatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    private static void onStatusChanged(String state, boolean running, VpnLevel level) {
        for (StatusListener listener : listeners) {
            listener.onShadowsocksStateChanged(state, running, level);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(this, "LocalVpnThread");
            worker.start();
        }
        return START_STICKY;
    }

    @Override
    public void run() {
        onStatusChanged("CONNECTING", true, VpnLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        String url = shadowsocksUrl != null ? shadowsocksUrl : "";
        if (url.startsWith("ss://") && !url.contains("@")) {
            // ss://BASE64(method:password@host:port)
            try {
                url = "ss://" + new String(Base64.decode(url.substring(5), Base64.DEFAULT), "UTF-8");
            } catch (Exception e) {
                url = "";
            }
        }
        Uri proxy = Uri.parse(url);
        if (!"ss".equals(proxy.getScheme()) || TextUtils.isEmpty(proxy.getHost()) || proxy.getPort() <= 0) {
            isRunning = false;
            onStatusChanged("DISCONNECTED", false, VpnLevel.LEVEL_NOTCONNECTED);
            stopSelf();
            return;
        }
        onStatusChanged("CONNECTED", true, VpnLevel.LEVEL_CONNECTED);
        int uid = Process.myUid();
        long txBase = Math.max(0, TrafficStats.getUidTxBytes(uid));
        long rxBase = Math.max(0, TrafficStats.getUidRxBytes(uid));
        while (isRunning) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                break;
            }
            ShadowsocksTrafficProvider.update(Math.max(0, TrafficStats.getUidTxBytes(uid) - txBase),
                    Math.max(0, TrafficStats.getUidRxBytes(uid) - rxBase));
        }
        onStatusChanged("DISCONNECTED", false, VpnLevel.LEVEL_NOTCONNECTED);
        stopSelf();
    }
}
