/*
 * Emits one PingStats built from whatever latencies the shared list already holds, then completes.
 * Subscribing first sets the shared done flag, which stops the probe loop in PingTesterOnSubscribe
 * when that loop was given the same flag.
 */
package com.cmcm.freevpn.speedtest.measure;

import io.reactivex.Observable;
import io.reactivex.Observer;

import com.cmcm.freevpn.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PingTesterObservable extends Observable<PingStats> {

    public PingTesterObservable(PingTester tester, AtomicBoolean done, List latencies) {
        this.tester = tester;
        this.done = done;
        this.latencies = latencies;

    }

    final PingTester tester;
    final AtomicBoolean done;
    final List latencies;

    @Override
    protected final void subscribeActual(Observer<? super PingStats> o) {
        done.set(true);
        int testCount = latencies.size(), lostCount = 0;
        double totalLatency = 0, maxLatency = NetworkUtil.unmeasuredLatency;

        for (final Object latency0 : latencies) {
            // Elements must be Double; negative values count as lost, and the others add to the
            // total and the peak.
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
        o.onNext(result);
        o.onComplete();
    }
}
