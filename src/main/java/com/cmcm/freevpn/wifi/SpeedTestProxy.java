/*
 * Forwards every speed-test callback to a delegate controller and keeps references to the view and
 * the test runner. Each callback reads the delegate through a synchronized getter and drops the
 * event when none is set. Events that arrive while no delegate is set, including after release(),
 * are therefore ignored. release() stops the runner and clears all three references.
 */
package com.cmcm.freevpn.wifi;

import com.cmcm.freevpn.speedtest.callback.SpeedTestController;
import com.cmcm.freevpn.speedtest.page.SpeedTestPage;

public final class SpeedTestProxy implements SpeedTestController {
    /**
     * Receiver of all forwarded callbacks; while it is null, every callback below is a no-op.
     */
    SpeedTestController delegate = null;
    WifiSpeedTestView view;
    SpeedTestPage runner;

    public SpeedTestProxy(WifiSpeedTestView view) {
        this.view = view;
    }

    /**
     * Requires runner to be set, because stopTest() is called on it without a null check; clearing
     * delegate afterwards makes any later callback fall through silently.
     */
    public final void release() {
        runner.stopTest();
        delegate = null;
        runner = null;
        view = null;
    }

    /**
     * Takes the lock on this proxy, so the read sees the latest delegate written under that same
     * lock.
     */
    private SpeedTestController getDelegate() {
        synchronized (this) {
            return delegate;
        }
    }

    @Override
    public final void onConnectivityTest() {
        // Copied to a local so the null check and the call use the same reference even if delegate
        // is cleared in between; every callback below follows this pattern.
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onConnectivityTest();
        }
    }

    @Override
    public final void onTestStart() {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onTestStart();
        }
    }

    @Override
    public final void onConnectivityDone() {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onConnectivityDone();
        }
    }

    @Override
    public final void onPingResult(int progress) {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onPingResult(progress);
        }
    }

    @Override
    public final void onPingStart() {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onPingStart();
        }
    }

    @Override
    public final void onDownloadDone() {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onDownloadDone();
        }
    }

    @Override
    public final void onDownloadStart() {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onDownloadStart();
        }
    }

    @Override
    public final void onDownloadProgress(float speed, float average) {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onDownloadProgress(speed, average);
        }
    }

    @Override
    public final void onUploadStart() {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onUploadStart();
        }
    }

    @Override
    public final void onUploadProgress(float speed, float average) {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onUploadProgress(speed, average);
        }
    }

    @Override
    public final void onRealTimeSpeed(float latency) {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onRealTimeSpeed(latency);
        }
    }

    @Override
    public final void onTestMiddle() {
        SpeedTestController d = getDelegate();
        if (d != null) {
            d.onTestMiddle();
        }
    }

    @Override
    public final void onTestFinished(boolean success, int code, int extra) {
        SpeedTestController d = getDelegate();
        if (d != null) {
            // The success flag, code and extra value pass through unchanged; the proxy never
            // interprets them.
            d.onTestFinished(success, code, extra);
        }
    }
}
