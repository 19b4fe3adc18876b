/*
 * Drives a two-phase speed test, download then upload, with timers on the main-thread Handler.
 * state is 3 when idle, 1 during download and 2 during upload. start moves from 3 to 1 and posts
 * TimeoutTask, which ends the download through onPhaseComplete and may start the upload after a
 * pause. finishUploadPhase ends the upload when its timer fires or the upload tester finishes
 * early. Each transition is synchronized on the manager and re-checks state, and each path back to
 * 3 calls notifyListener.
 */
package com.cmcm.freevpn.speedtest.measure;

import android.os.Handler;
import android.os.Looper;

public final class SpeedTestManager {
    private static SpeedTestManager instance;
    /**
     * Speed source for the download phase: the system monitor when supported, otherwise the tester
     * itself.
     */
    public SpeedProvider downloadTest;
    public final DownloadSpeedTest downloadTester;
    private NetworkSpeedMonitor downloadMonitor;
    private NetworkSpeedMonitor uploadMonitor;
    private SpeedTestListener listener;
    public int state = 3;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ends the upload phase; posted after the upload duration, and reposted immediately when the
     * upload tester finishes early.
     */
    Runnable phaseTwoTimeout = new Runnable() {
        public final void run() {
            finishUploadPhase();
        }
    };
    private TimeoutTask timeoutTask;
    public SpeedProvider uploadTest;
    public final UploadSpeedTester uploadTester;

    private SpeedTestManager() {
        timeoutTask = new TimeoutTask();
        downloadTester = new DownloadSpeedTest();
        uploadTester = new UploadSpeedTester();
    }

    public static synchronized SpeedTestManager getInstance() {
        SpeedTestManager speedTestManager;
        synchronized (SpeedTestManager.class) {
            if (instance == null) {
                instance = new SpeedTestManager();
            }
            speedTestManager = instance;
        }
        return speedTestManager;
    }

    public final int getDownloadSpeed() {
        // Reports zero until the download tester reports running, even if a source is set.
        if (downloadTest == null) {
            return 0;
        }
        if (!downloadTester.isRunning()) {
            return 0;
        }
        return downloadTest.getAverageSpeed();

    }

    public final int getUploadSpeed() {
        if (uploadTest == null) {
            return 0;
        }
        if (!uploadTester.isRunning()) {
            return 0;
        }
        return uploadTest.getAverageSpeed();

    }

    /**
     * Ignored unless idle. The first argument is the download duration in ms; TimeoutTask fires
     * after it, then waits 1500 ms before the upload phase, which lasts uploadDuration ms.
     */
    public final synchronized void start(int i, int uploadDuration, SpeedTestListener speedTestListener) {
        if (this.state == 3) {
            this.listener = speedTestListener;
            this.timeoutTask.uploadDelay = uploadDuration;
            this.timeoutTask.downloadTimeout = 1500;
            handler.postDelayed(timeoutTask, (long) i);
            downloadMonitor = new NetworkSpeedMonitor((byte) 1);
            downloadMonitor.start();
            downloadTester.startUploads();
            downloadTest = NetworkSpeedMonitor.isSupported() ? downloadMonitor : downloadTester;
            this.state = 1;
            if (listener != null) {
                listener.onDownloadStarted();
            }
        }
    }

    /**
     * i is the pause before upload. The delayed runnable re-checks state because stop or another
     * transition may have run meanwhile. It starts the upload only if the download tester still
     * reports running; otherwise it ends at idle.
     */
    final synchronized void onPhaseComplete(int i, final int uploadDuration) {
        if (state == 1) {
            handler.removeCallbacks(timeoutTask);
            downloadTester.stopWorkers();
            if (downloadMonitor != null) {
                downloadMonitor.stop();
            }
            if (i > 0) {
                if (listener != null) {
                    listener.onUploadScheduled();
                }
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        synchronized (SpeedTestManager.this) {
                            if (state != 1) {
                                return;
                            }
                            if (downloadTester.isRunning()) {
                                startUploadPhase(uploadDuration);
                            } else {
                                state = 3;
                                notifyListener();
                            }
                        }
                    }
                }, (long) i);
            } else if (downloadTester.isRunning()) {
                startUploadPhase(uploadDuration);
            } else {
                this.state = 3;
                notifyListener();
            }
        }
    }

    /**
     * A non-positive duration skips the upload and ends the test. The completion listener is set
     * before startUploads so a run that finds no URLs can end the phase at once.
     */
    private void startUploadPhase(int i) {
        if (i > 0) {
            handler.postDelayed(phaseTwoTimeout, (long) i);
            uploadMonitor = new NetworkSpeedMonitor((byte) 2);
            uploadMonitor.start();
            uploadTest = NetworkSpeedMonitor.isSupported() ? uploadMonitor : uploadTester;
            state = 2;
            if (listener != null) {
                listener.onUploadStarted();
            }
            uploadTester.listener = new SpeedTestBase.CompletionListener() {
                public final void onComplete() {
                    // Removing before posting keeps a single pending timeout, so finishUploadPhase
                    // runs on the main thread right away; its state check turns any later call
                    // into a no-op.
                    handler.removeCallbacks(phaseTwoTimeout);
                    handler.post(phaseTwoTimeout);
                }
            };
            uploadTester.startUploads();
            return;
        }
        this.state = 3;
        notifyListener();
    }

    final synchronized void finishUploadPhase() {
        if (this.state == 2) {
            handler.removeCallbacks(this.phaseTwoTimeout);
            this.uploadTester.stopWorkers();
            if (this.uploadMonitor != null) {
                this.uploadMonitor.stop();
            }
            this.state = 3;
            notifyListener();
        }
    }

    /**
     * Holds the manager lock while awaitCompletion blocks until the current phase's workers exit,
     * so other transitions wait too; from idle it does nothing and sends no notification.
     */
    private synchronized void cancelAll() {
        boolean stopped = false;
        synchronized (this) {
            if (this.state == 1) {
                stopped = true;
                this.handler.removeCallbacks(this.timeoutTask);
                this.downloadTester.stopWorkers();
                this.downloadTester.awaitCompletion();
            } else if (this.state == 2) {
                stopped = true;
                this.handler.removeCallbacks(this.phaseTwoTimeout);
                this.uploadTester.stopWorkers();
                this.uploadTester.awaitCompletion();
            }
            if (stopped) {
                if (this.uploadMonitor != null) {
                    this.uploadMonitor.stop();
                }
                if (this.downloadMonitor != null) {
                    this.downloadMonitor.stop();
                }
                this.state = 3;
                this.notifyListener();
            }
        }
    }

    /**
     * After cancelling, waits for both monitors' samplers, then drops the listener so callbacks
     * posted afterwards report to no one.
     */
    public final synchronized void stop() {
        this.cancelAll();
        if (this.downloadMonitor != null) {
            this.downloadMonitor.waitForSampler();
        }
        if (this.uploadMonitor != null) {
            this.uploadMonitor.waitForSampler();
        }
        this.listener = null;
    }

    final void notifyListener() {
        if (this.listener != null) {
            // The two flags are each tester's isRunning value at the moment the test ends.
            this.listener.onSpeedTestFinished(this.downloadTester.isRunning(), this.uploadTester.isRunning());
        }
    }

    public interface SpeedTestListener {
        void onDownloadStarted();

        void onSpeedTestFinished(boolean downloadRunning, boolean uploadRunning);

        void onUploadStarted();

        void onUploadScheduled();
    }

    /**
     * Download-phase timer; start fills in both fields before posting it.
     */
    private final class TimeoutTask implements Runnable {
        int downloadTimeout = 0;
        int uploadDelay = 0;

        private TimeoutTask() {
        }

        public final void run() {
            onPhaseComplete(downloadTimeout, uploadDelay);
        }
    }
}
