/*
 * Samples the device-wide received or sent byte counter about once a second on a background
 * thread, keeping the current, peak and average rate in bytes per second. start records a baseline
 * and replaces any earlier sampler, while stop ends the sampler and waitForSampler waits for it.
 */
package com.cmcm.freevpn.speedtest.measure;

import android.net.TrafficStats;

import java.util.Date;

/**
 * 网络速度测试。
 */
public final class NetworkSpeedMonitor implements SpeedProvider {

    final byte direction;

    private String name = "NetworkSpeed";

    private SamplingThread samplingThread;
    long maxSpeed = 0L;
    long currentSpeed = 0L;
    long elapsedMillis = 0L;
    long totalBytes = 0;
    long lastSampleTime = 0L;
    long lastSampleBytes = 0L;

    public NetworkSpeedMonitor(byte direction) {
        this.direction = direction;
        // direction 1 measures received bytes, any other value sent bytes
        this.name += (this.direction == 1 ? "_DL" : "_UL") ;
    }

    public void start() {
        lastSampleTime = new Date().getTime();
        // The baseline is set before the thread starts, so the first sample measures from this
        // moment; earlier totals are cleared.
        lastSampleBytes = direction == 1 ? TrafficStatsReader.getRxBytes() : TrafficStatsReader
                .getTxBytes();
        maxSpeed = 0;
        currentSpeed = 0;
        elapsedMillis = 0;
        totalBytes = 0;

        if (samplingThread != null) {
            // An earlier sampler is stopped before a new one replaces it.
            samplingThread.terminate();
        }

        samplingThread = new SamplingThread();
        samplingThread.start();
    }

    public void stop() {
        if (samplingThread != null) {
            samplingThread.terminate();
        }
    }

    final class SamplingThread extends Thread {
        boolean running = true;

        public void terminate() {
            // interrupt cuts the one-second sleep short, so the loop sees the cleared flag without
            // waiting.
            running = false;
            interrupt();
        }

        @Override
        public synchronized void run() {
            while (running) {
                long bytes = direction == 1 ? TrafficStatsReader.getRxBytes() : TrafficStatsReader
                        .getTxBytes();

                long now = System.currentTimeMillis();
                long elapsed = now - lastSampleTime;
                long bytesDelta = bytes - lastSampleBytes;

                // Samples closer than 50 ms apart are skipped, and a negative delta, as when the
                // counter drops, is ignored without moving the baseline. Example: 250000 bytes
                // over 1000 ms gives 250000 bytes per second.
                if ((elapsed >= 50) && (bytesDelta >= 0)) {
                    // measure speed
                    lastSampleTime = now;
                    lastSampleBytes = bytes;

                    long elapsedTime = bytesDelta * 1000 / elapsed;
                    elapsedMillis += elapsed;
                    totalBytes += bytesDelta;

                    if (elapsedTime > maxSpeed) {
                        maxSpeed = elapsedTime;
                    }
                    currentSpeed = elapsedTime;
                }

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    // continue after interruption
                }
            }
        }
    }

    public static boolean isSupported() {
        return TrafficStatsReader.getRxBytes() != TrafficStats.UNSUPPORTED;
    }

    public void waitForSampler() {
        if (samplingThread != null && samplingThread.running) {
            // run holds this thread's monitor for its whole loop, so entering it here returns only
            // once run has exited; the check skips the wait when the running flag is already
            // cleared.
            synchronized (samplingThread) {
                // waits until the sampling thread releases its lock
            }
        }
    }

    @Override
    public int getMaxSpeed() {
        return (int) maxSpeed;
    }

    @Override
    public int getAverageSpeed() {
        // Average over all accepted samples, e.g. 3000000 bytes over 3000 ms gives 1000000; the
        // result is 0 before any sample.
        return elapsedMillis != 0 ? (int) (totalBytes * 1000L / elapsedMillis) : 0;
    }

}
