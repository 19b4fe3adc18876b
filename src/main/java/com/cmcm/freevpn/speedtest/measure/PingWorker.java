/*
 * Pings one slice of the endpoint list and records any faster result into
 * EndpointSelector.bestEndpoint, then counts down the shared latch so the selector knows this
 * slice is done.
 */
package com.cmcm.freevpn.speedtest.measure;

import com.cmcm.freevpn.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

final class PingWorker implements Runnable {
    final List endpoints;
    final int endIndex;
    final CountDownLatch latch;
    final int startIndex;

    PingWorker(int startIndex, int endIndex, List endpoints, CountDownLatch latch) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.endpoints = endpoints;
        this.latch = latch;
    }

    public final void run() {
        for (int index = this.startIndex; index < this.endIndex; index++) {
            // endIndex may run past the list on the last slice, so out-of-range indices are
            // skipped.
            if (index < this.endpoints.size()) {
                EndpointSelector.Endpoint endpoint = (EndpointSelector.Endpoint) this.endpoints.get(index);
                endpoint.latency = NetworkUtil.pingLatency(endpoint.address);
                // The compare and the three-field copy happen under one lock, so concurrent
                // workers can't leave a half-copied winner; a latency of zero or below is never
                // chosen.
                synchronized (EndpointSelector.bestEndpoint) {
                    if (endpoint.latency > 0.0f && endpoint.latency < EndpointSelector.bestEndpoint.latency) {
                        EndpointSelector.Endpoint bestEndpoint = EndpointSelector.bestEndpoint;
                        bestEndpoint.region = endpoint.region;
                        bestEndpoint.address = endpoint.address;
                        bestEndpoint.latency = endpoint.latency;
                    }
                }
            }
        }
        this.latch.countDown();
    }
}
