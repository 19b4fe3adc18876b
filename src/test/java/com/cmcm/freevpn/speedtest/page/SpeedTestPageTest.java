/*
 * Runs SpeedTestPage, built from the speed_test_dial layout, against SpeedTestServer and records
 * its callbacks in Recorder. NetworkSpeedMonitor reads the device's traffic counters, so a
 * background thread copies the server's downloaded and uploaded byte counts into
 * ShadowTrafficStats every 20 ms. run pauses the Choreographer and advances the main looper by the
 * real time that has passed, keeping the page's timers in step with the download workers. setUp
 * starts the mirroring thread and tearDown stops it, joins it and resets the counters.
 */
package com.cmcm.freevpn.speedtest.page;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.speedtest.callback.SpeedTestController;
import com.cmcm.freevpn.ui.view.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.CloudConfigServer;
import stubserver.SpeedTestServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed test of the Wi-Fi tab (SpeedTestPage) against the speed-test replacement. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestPageTest {
    private SpeedTestServer speedServer;
    private Thread counters;
    /**
     * The mirroring thread checks this flag on each pass. tearDown clears it so that the thread
     * ends and join returns.
     */
    private final AtomicBoolean mirroring = new AtomicBoolean(true);

    @Before
    public void setUp() throws Exception {
        StubServer stub = StubServer.start();
        speedServer = stub.handler("/speedtest");
        CloudConfigServer config = stub.handler("/cloudconfig");
        // Sets the Wi-Fi test duration in cloud config to 4000, so a run fits well within the 600
        // rounds that run waits.
        config.put("free_vpn", "cm_vpn", "custom_wifi_speed_test_duration_wifi", 4000);
        AppSession.start("speedtest-device-0001");
        // The device's traffic counters, which NetworkSpeedMonitor reads, see what went over the
        // loopback link to the replacement.
        counters = new Thread(() -> {
            while (mirroring.get()) {
                ShadowTrafficStats.setTotalRxBytes((int) (1 + speedServer.downloadedBytes()));
                ShadowTrafficStats.setTotalTxBytes((int) (1 + speedServer.uploadedBytes()));
                try {
                    // One copy every 20 ms. An interrupt ends the thread.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        counters.start();
    }

    @After
    public void tearDown() throws Exception {
        mirroring.set(false);
        // Joins first, so the thread cannot write the counters again after restoreDefaults.
        counters.join();
        ShadowTrafficStats.restoreDefaults();
    }

    @Test
    public void speedTestReportsDownloadAndUploadSpeeds() throws Exception {
        Recorder result = new Recorder();
        // A download limit of -1 leaves the result uncapped, unlike the limit of 1 in the next
        // test.
        View root = run(result, -1f);
        assertTrue(result.success);
        assertTrue(result.download > 0);
        assertTrue(result.upload > 0);
        assertTrue(speedServer.uploadedBytes() > 0);
        assertNotEquals("--", ((TextView) root.findViewById(R.id.speed_testing_download_value)).getText().toString());
        assertNotEquals("--", ((TextView) root.findViewById(R.id.speed_testing_upload_value)).getText().toString());
    }

    @Test
    public void vpnPlanLimitCapsTheDownloadResult() throws Exception {
        Recorder result = new Recorder();
        run(result, 1f);
        // A 1 Mbps plan: the result is cut to 1 Mbps give or take a third, whatever the link did.
        float mbps = result.download * 8 / 1024f / 1024f;
        assertTrue(mbps > 0.6f && mbps < 1.4f);
        assertEquals(mbps, result.downloadPeak * 8 / 1024f / 1024f, 0.01f);
    }

    /**
     * downloadLimit is handed to startTest; in these tests it is either -1 or 1.
     */
    private View run(Recorder recorder, float downloadLimit) throws Exception {
        // Animation frames wait for the clock, which the loop below moves in step with real time.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.speed_test_dial, null);
        activity.setContentView(root);
        SpeedTestPage page = new SpeedTestPage(root, 1);
        page.startTest(1, recorder, downloadLimit, -1f);
        long last = System.currentTimeMillis();
        // Waits up to 600 rounds of 50 ms, about 30 s, stopping as soon as the test reports that
        // it has finished.
        for (int i = 0; i < 600 && !recorder.finished; i++) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            // The main looper's clock moves with the real one, which the download workers use.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        assertTrue("speed test did not finish", recorder.finished);
        return root;
    }

    /**
     * Keeps the last progress values and the final result. The fields are volatile because
     * callbacks write them while the loop in run reads them.
     */
    private static final class Recorder implements SpeedTestController {
        volatile boolean finished;
        volatile boolean success;
        volatile float download;
        volatile float downloadPeak;
        volatile float upload;

        @Override public void onTestStart() {}
        @Override public void onPingStart() {}
        @Override public void onPingResult(int pingLatency) {}
        @Override public void onConnectivityTest() {}
        @Override public void onConnectivityDone() {}
        @Override public void onDownloadStart() {}
        @Override public void onDownloadDone() {}

        @Override
        public void onDownloadProgress(float bytesPerSecond, float peakBytesPerSecond) {
            download = bytesPerSecond;
            downloadPeak = peakBytesPerSecond;
        }

        @Override public void onUploadStart() {}

        @Override
        public void onUploadProgress(float bytesPerSecond, float peakBytesPerSecond) {
            upload = bytesPerSecond;
        }

        @Override public void onRealTimeSpeed(float speed) {}
        @Override public void onTestMiddle() {}

        @Override
        public void onTestFinished(boolean success, int stage, int state) {
            this.success = success;
            // finished is set last, so success is already written when the loop sees finished.
            finished = true;
        }
    }
}
