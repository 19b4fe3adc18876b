/*
 * Holds one ping run's totals and derives the average latency and the loss ratio from them.
 */
package com.cmcm.freevpn.speedtest.measure;

import com.cmcm.freevpn.util.NetworkUtil;

public final class PingStats {
    private double totalLatency;
    private double maxLatency;
    private int testCount;
    private int lostCount;

    PingStats(int testCount, int lostCount, double totalLatency, double maxLatency) {
        this.testCount = testCount;
        this.lostCount = lostCount;
        this.totalLatency = totalLatency;
        this.maxLatency = maxLatency;
    }

    public double getAverageLatency() {
        // Averages over answered probes only, and returns NetworkUtil.unmeasuredLatency when every
        // probe was lost or none ran. Example: 10 probes with 2 lost and a total of 400 give 50.
        return lostCount < testCount ? totalLatency / (testCount - lostCount) : NetworkUtil
                .unmeasuredLatency;
    }

    @Override
    public String toString() {
        return "testCount:" + testCount
                + ", lostCount:" + lostCount
                + ", latency total:" + totalLatency
                + ", avg latency:" + getAverageLatency()
                + ", max latency:" + maxLatency
                + ", packet loss:" + (testCount != 0 ? (double) lostCount / testCount : 0);
    }
}
