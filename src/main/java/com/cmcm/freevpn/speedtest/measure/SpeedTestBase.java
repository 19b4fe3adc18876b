/*
 * Shared state and arithmetic for a speed test run by a fixed array of five worker slots.
 * Subclasses start SpeedWorker threads that feed cumulative byte counts into updateStats, bump
 * activeWorkers once started and count down latch when they exit. stopWorkers and awaitCompletion
 * let a caller cancel the workers and wait for them.
 */
package com.cmcm.freevpn.speedtest.measure;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SpeedTestBase implements SpeedProvider {
    /**
     * Fewer than five processors; workers then yield after each write.
     */
    protected static final boolean lowCoreDevice =
            Runtime.getRuntime().availableProcessors() < 5;
    private static boolean warmedUp = false;
    protected CountDownLatch latch;
    CompletionListener listener;
    protected int peakSpeed = 0;
    protected int lastSpeed = 0;
    protected long totalTime = 0;
    protected long totalBytes = 0;
    protected long startTime = 0;
    protected long lastBytes = 0;
    protected SpeedWorker[] workers = new SpeedWorker[5];
    /**
     * True when NetworkSpeedMonitor can't measure traffic, in which case workers compute speed
     * themselves through updateStats.
     */
    protected final boolean wifiOnly = !NetworkSpeedMonitor.isSupported();
    protected AtomicInteger activeWorkers;

    protected SpeedTestBase() {
        this.peakSpeed = 0;
        this.lastSpeed = 0;
        this.totalTime = 0;
        this.totalBytes = 0;
        this.startTime = new Date().getTime();
        this.lastBytes = 0;
        this.activeWorkers = new AtomicInteger(0);
        // Runs before any subclass field initializer, so an init override can't rely on its own
        // class's fields.
        init();
    }

    abstract void init();

    public final int getAverageSpeed() {
        // Bytes per second over all sampled intervals; zero before the first full second has been
        // sampled.
        return this.totalTime != 0 ? (int) ((1000 * this.totalBytes) / this.totalTime) : 0;
    }

    public final int getMaxSpeed() {
        return this.peakSpeed;
    }

    /**
     * Returns at once when no run has created a latch; otherwise retries await after each
     * interrupt until every worker has counted down.
     */
    public final synchronized void awaitCompletion() {
        if (this.latch != null) {
            boolean completed = false;
            do {
                try {
                    this.latch.await();
                    completed = true;
                } catch (InterruptedException e) {
                }
            } while (!completed);
        }
    }

    protected final void updateStats(long now, long byteCount) {
        int delta = (int) (now - this.startTime);
        int dataDelta = (int) (byteCount - this.lastBytes);
        // Samples only after at least a second: with startTime 0, now 1250 and 524288 new bytes,
        // speed is 524288*1000/1250 = 419430 bytes per second, and both totals grow.
        if (delta >= 1000) {
            this.startTime = now;
            this.lastBytes = byteCount;
            int speed = (int) ((dataDelta * 1000L) / delta);
            this.totalTime += (long) delta;
            this.totalBytes += (long) dataDelta;
            if (speed > this.peakSpeed) {
                this.peakSpeed = speed;
            }
            this.lastSpeed = speed;
        }
    }

    public final boolean isRunning() {
        return this.activeWorkers.get() > 0;
    }

    protected abstract void startUploads();

    public final void stopWorkers() {
        for (SpeedWorker speedWorker : this.workers) {
            if (speedWorker != null) {
                speedWorker.cancel();
                speedWorker.interrupt();
            }
        }
    }

    public interface CompletionListener {
        void onComplete();
    }

    protected abstract class SpeedWorker extends Thread {
        abstract void cancel();
    }
}
