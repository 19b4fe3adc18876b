/*
 * Callback interface with no state of its own; each stage has a start call and most have a done or
 * result call, and the progress calls pass both the current and the peak speed so an implementer
 * need not track the maximum itself.
 */
package com.cmcm.freevpn.speedtest.callback;

/**
 * Receives the stages and results of one SpeedTestPage run. Speeds are in bytes per second unless
 * a method says Mbps.
 */
public interface SpeedTestController {
    void onTestStart();

    void onPingStart();

    /** Average ping in ms, -1 when no ping answered. */
    void onPingResult(int pingLatency);

    void onConnectivityTest();

    /** The connectivity probe passed; the dial is about to be shown. */
    void onConnectivityDone();

    void onDownloadStart();

    void onDownloadDone();

    void onDownloadProgress(float bytesPerSecond, float peakBytesPerSecond);

    void onUploadStart();

    void onUploadProgress(float bytesPerSecond, float peakBytesPerSecond);

    /** The speed on the dial, in Mbps. */
    void onRealTimeSpeed(float speed);

    /** The dial is shown and the measurement starts. */
    void onTestMiddle();

    void onTestFinished(boolean success, int stage, int state);
}
