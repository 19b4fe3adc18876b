/*
 * Pings one host up to ten times, one probe at a time with a 500 ms pause, appending each latency
 * to a shared list, then emits a PingStats summary and completes. The shared done flag ends the
 * loop early. The summary covers every value in the list, including any added before this
 * subscription.
 */
package com.cmcm.freevpn.speedtest.measure;

import android.text.TextUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于测试ping延迟和丢包率的被观察者。
 */
public final class PingTesterOnSubscribe implements ObservableOnSubscribe<PingStats> {

    public PingTesterOnSubscribe(PingTester tester, AtomicBoolean done, List latencies) {
        this.tester = tester;
        this.done = done;
        this.latencies = latencies;
    }

    @Override
    public final void subscribe(ObservableEmitter<PingStats> e) {
        // One probe per call, a one-second wait and a 512-byte payload, with the host name
        // appended.
        final String command = String.format(Locale.ENGLISH, "/system/bin/ping -c 1 -W %d -s %d ",
                1, 512);
        final String[] servers = chooseServerByRandom();
        String Command1 = command + servers[0];
        for (int i = 0; i < 10; i++) {
            // Checked before each probe, so setting done stops the run after the probe in
            // progress.
            if (done.get()) {
                break;
            }

            latencies.add(PingTester.ping(Command1));
            PingTester.pause();
        }
        int testCount = latencies.size(), lostCount = 0;
        double totalLatency = 0, maxLatency = NetworkUtil.unmeasuredLatency;

        for (final Object latency0 : latencies) {
            double latency = (double) latency0;
            if (latency >= 0) {
                totalLatency += latency;
                if (latency > maxLatency) {
                    maxLatency = latency;
                }
            } else {
                lostCount++;
            }
        }

        final PingStats result = new PingStats(testCount, lostCount, totalLatency, maxLatency);
        e.onNext(result);
        e.onComplete();
    }

    //随机选取服务器
    private static String[] chooseServerByRandom() {
        VpnStateDispatcher.getInstance();
        boolean isConnect = VpnServiceManager.getInstance().getState() == 7;
        String virtualIP = PrefHelper.getInstance().getVpnServerVirtualIp();
        String[] server;
        if (isConnect && !TextUtils.isEmpty(virtualIP)) {
            // While the VPN manager reports state 7 and a virtual IP is stored, that IP is pinged;
            // otherwise the host comes from cloud config, with a built-in default.
            server = new String[] {virtualIP};
        } else {
            server = new String[] {CloudConfigReader.getString("cm_vpn", "speedtest_ping_host", "cdn.example")};
        }
        // With a single candidate, nextInt(1) returns 0 and the loop runs once, so the lone host
        // is returned.
        int index = new Random().nextInt(1);
        String[] chosen = new String[1];
        for (int i = 0; i <= 0; i++) {
            if (index > 0) {
                index = 0;
            }
            chosen[0] = server[index];
        }
        return chosen;
    }

    final AtomicBoolean done;
    private final List latencies;
    private final PingTester tester;
}
