/*
 * Controls the speed test screen and its run lifecycle. startTest resets the display, builds
 * meters that drive the dial, and starts ping and connectivity threads; the scan result goes
 * through the handler to ScanResultTask, then RevealTask, the fade animation and EngineStartTask,
 * whose VpnSpeedCallback records peaks. testId is the shared run token: each worker and engine
 * callback holds its own copy and checks isCurrentTest before reporting, so stopTest nulling it,
 * or a new startTest replacing it, silences stale work. testStage goes 6, then 10 during the scan,
 * then 3 once the dial shows.
 */
package com.cmcm.freevpn.speedtest.ui;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.net.NetworkScanner;
import com.cmcm.freevpn.net.ProtectScanResults;
import com.cmcm.freevpn.receiver.BackgroundExecutor;
import com.cmcm.freevpn.speedtest.a.ProgressSpeedMeter;
import com.cmcm.freevpn.speedtest.b.SpeedTestListener;
import com.cmcm.freevpn.speedtest.c.PingProber;
import com.cmcm.freevpn.speedtest.c.PingProber$1;
import com.cmcm.freevpn.speedtest.c.PingProber$2;
import com.cmcm.freevpn.speedtest.c.PingResult;
import com.cmcm.freevpn.speedtest.c.SpeedTestEngine;
import com.cmcm.freevpn.speedtest.view.SpeedTestProgressView;
import com.cmcm.freevpn.speedtest.view.SpeedTestProgressView$1;
import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.util.DisplayUtils;
import com.taltezo.essential.c.ConfigReader;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * speed test.
 */
public final class WifiSpeedTestPage {
    private static final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * 2^20; peaks are treated as bytes per second and turned into Mbps as value * 8 / MEGA, e.g.
     * 655360 * 8 / 1048576 = 5.0.
     */
    private static final float MEGA = 1048576.0F;
    public static int STATE_PENDING = 1;
    /**
     * Final states passed as the third argument of onTestFinished: success or failed from the
     * upload end, failed from scan findings, cancelled from stopTest.
     */
    public static int STATE_SUCCESS = 2;
    public static int STATE_FAILED = 3;
    public static int STATE_RUNNING = 4;
    public static int STATE_CANCELLED = 5;
    /**
     * One instance shared by every formatting call; each call clears and reuses its buffer, so
     * only the returned String is kept.
     */
    SpeedFormatter formatter = new SpeedFormatter();
    /**
     * Map keyed by scan item. Its put override catches any exception from the underlying put,
     * prints it and returns null as if there were no previous value.
     */
    private android.support.v4.f.a_2<ScanTaskItem, Integer> taskResults = new android.support.v4.f.a_2() {
        private Integer putTaskResult(ScanTaskItem key, Integer value) {
            Integer previous = null;
            try {
                previous = (Integer) super.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return previous;
        }

        @Override
        public final Object put(Object x0, Object x1) {
            return putTaskResult((ScanTaskItem) x0, (Integer) x1);
        }
    };
    /**
     * Volatile because the connectivity thread writes it while other threads read it; stopTest
     * reports it to the listener as the stage reached.
     */
    volatile int testStage;
    SpeedTestListener testListener;
    /**
     * Null while no test runs; startTest assigns a fresh random id for each run.
     */
    volatile UUID testId;
    TextView speedValueText;
    TextView speedUnitText;
    SpeedTestProgressView progressView;
    View dashView1;
    View dashView2;
    View dashView3;
    IconFontTextView iconView;
    AlphaAnimation blinkAnimation;
    /**
     * Set only by MainHandler on message 1.
     */
    private boolean timedOut = false;
    private long startTime = 0L;
    private View rootView;
    private int testMode;
    /**
     * half the screen width; size of the dial.
     */
    int dialSize = 0;
    /**
     * Download and upload peaks in bytes per second. Each keeps the maximum seen in a run,
     * startTest zeroes it, and updateStageResult shows it.
     */
    private int downloadPeak = 0;
    private int downloadDisplay = 0;
    private int uploadPeak = 0;
    private int uploadDisplay = 0;
    private SpeedMeter downloadMeter;
    private SpeedMeter uploadMeter;
    private PingTestTask pingTask;
    private ConnectivityTestTask connectivityTask;
    /**
     * -1 until startTest supplies targets; a positive target makes the finish callbacks replace
     * the measured result.
     */
    private float downloadTarget = -1F;
    private float uploadTarget = -1F;
    /**
     * screen height.
     */
    private int screenHeight;
    private ImageView dashBackground;
    private RelativeLayout testLayout;
    private int layoutHeight;
    private int layoutWidth;
    private TextView pingValueText;
    private TextView pingUnitText;
    private TextView downloadValueText;
    private TextView downloadUnitText;
    private TextView uploadValueText;
    private TextView uploadUnitText;
    /**
     * handles timeout messages; also posts scan results.
     */
    Handler handler = new MainHandler(this);
    private boolean isRunning = false;
    /**
     * Bound to the constructing thread's looper; updateStageResult and updateSpeedColor post
     * through it, so they can be called from other threads.
     */
    private Handler uiHandler = new Handler();

    /**
     * test time.
     */
    private long testDuration;

    /**
     * rootView must contain every id looked up here; speed_digit and the other views are used
     * immediately after lookup.
     */
    public WifiSpeedTestPage(View rootView, int testMode) {
        this.rootView = rootView;
        this.testMode = testMode;

        screenHeight = DisplayUtils.getScreenHeight(FreeVPNApplication.getAppContext());
        // Half the screen width, e.g. 1080 >> 1 = 540.
        dialSize = DisplayUtils.getScreenWidth(FreeVPNApplication.getAppContext()) >> 1;

        speedValueText = (TextView) rootView.findViewById(R.id.speed_digit);
        speedUnitText = (TextView) rootView.findViewById(R.id.speed_unit);

        speedValueText.setVisibility(View.INVISIBLE);
        speedUnitText.setVisibility(View.INVISIBLE);
        speedValueText.setText("0.00");

        pingValueText = (TextView) rootView.findViewById(R.id.speed_testing_ping_value);
        pingUnitText = (TextView) rootView.findViewById(R.id.speed_testing_ping_unit);
        downloadValueText = (TextView) rootView.findViewById(R.id.speed_testing_download_value);
        downloadUnitText = (TextView) rootView.findViewById(R.id.speed_testing_download_unit);
        uploadValueText = (TextView) rootView.findViewById(R.id.speed_testing_upload_value);
        uploadUnitText = (TextView) rootView.findViewById(R.id.speed_testing_upload_unit);
        dashBackground = (ImageView) rootView.findViewById(R.id.dash_bg);

        testLayout = (RelativeLayout) rootView.findViewById(R.id.speed_test_layout);
        progressView = (SpeedTestProgressView) rootView.findViewById(R.id.speed_test_view);
        // If the dial has not been measured yet, a pre-draw listener is attached with the view and
        // its observer.
        if (!progressView.measured) {
            ViewTreeObserver observer = progressView.getViewTreeObserver();
            observer.addOnPreDrawListener(new SpeedTestProgressView$1(progressView, observer));
        }
        dashView1 = rootView.findViewById(R.id.dash_bg1);
        dashView2 = rootView.findViewById(R.id.dash_bg2);
        dashView3 = rootView.findViewById(R.id.dash_bg3);
        iconView = (IconFontTextView) rootView.findViewById(R.id.dash_bg4);
        // One-shot: the listener removes itself on the first layout pass, then records the
        // layout's measured size.
        testLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        testLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        layoutHeight = testLayout.getMeasuredHeight();
                        layoutWidth = testLayout.getMeasuredWidth();
                    }
                });

        // Pulses the speed text between full and 30% opacity every 350 ms, reversing forever;
        // DashAnimatorListener starts it, and the download meter's onBegin clears it.
        blinkAnimation = new AlphaAnimation(1.0F, 0.3F);
        blinkAnimation.setDuration(350L);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        AlphaAnimation alphaAnimationTest = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimationTest.setDuration(1000L);

        AlphaAnimation alphaAnimationResult = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimationResult.setDuration(1000L);
        alphaAnimationResult.setInterpolator(new DecelerateInterpolator());

        // Read with the testMode given to the constructor; startTest may change the mode later.
        testDuration = getTestDuration();
    }

    /**
     * Synchronized with stopTest and isCurrentTest, so a run's setup and its id swap are not
     * interleaved. A null listener keeps the previous one.
     */
    public final synchronized void startTest(int testMode, SpeedTestListener testListener, float downloadTarget, float uploadTarget) {
        this.testMode = testMode;
        if (testListener != null) {
            this.testListener = testListener;
        }
        this.downloadTarget = downloadTarget;
        this.uploadTarget = uploadTarget;
        testId = UUID.randomUUID();

        downloadValueText.setText("--");
        uploadValueText.setText("--");
        downloadUnitText.setVisibility(View.GONE);
        uploadUnitText.setVisibility(View.GONE);
        downloadDisplay = 0;
        downloadPeak = 0;
        uploadDisplay = 0;
        uploadPeak = 0;

        // The dial stays hidden until RevealTask shows it.
        progressView.setVisibility(View.INVISIBLE);
        iconView.setVisibility(View.INVISIBLE);
        // Stage 6 marks the preparation before the scan starts.
        testStage = 6;

        if (progressView != null) {
            // Clears the dial and points the icon at the angle for zero speed.
            progressView.reset();
            progressView.setCancelScan(false);
            iconView.setIconDegrees(progressView.toDegrees(0.0f));
        }

        int duration = getTestDuration();
        // Each meter gets half the configured time, the same split EngineStartTask gives the
        // engine, e.g. 10000 gives 5000 each.
        int halfDuration = duration / 2;

        downloadMeter = new ProgressSpeedMeter(progressView, halfDuration, "download");
        downloadMeter.setListener(new TestCallback() {
            @Override
            void onBegin() {
                // Stops the blink so the number holds steady once download progress begins.
                speedValueText.clearAnimation();
                updateSpeedColor(false);
                updateSpeedColor(false);
            }

            @Override
            void onProgress(float speed, float downloadSpeed, float angle) {
                // update speed value
                String formattedSpeed = formatter.formatSpeed(speed);
                speedValueText.setText(formattedSpeed);

                if (WifiSpeedTestPage.this.testListener != null) {
                    WifiSpeedTestPage.this.testListener.onSpeedUpdate(speed);
                }

                // The dial and the icon are moved with the same speed, so the icon tracks the
                // needle.
                progressView.setSpeed(angle, downloadSpeed);

                float degrees = progressView.toDegrees(downloadSpeed);
                iconView.setIconDegrees(degrees);
            }

            @Override
            void onFinish() {

            }
        });
        uploadMeter = new ProgressSpeedMeter(progressView, halfDuration, "upload");
        uploadMeter.setListener(new TestCallback() {
            @Override
            void onBegin() {
                updateSpeedColor(false);
                updateSpeedColor(false);
            }

            @Override
            void onProgress(float speed, float uploadSpeed, float angle) {
                String formattedSpeed = formatter.formatSpeed(speed);
                speedValueText.setText(formattedSpeed);

                if (WifiSpeedTestPage.this.testListener != null) {
                    WifiSpeedTestPage.this.testListener.onSpeedUpdate(speed);
                }

                progressView.setSpeed(angle, uploadSpeed);

                float degrees = progressView.toDegrees(uploadSpeed);
                iconView.setIconDegrees(degrees);
            }

            @Override
            void onFinish() {
                updateSpeedColor(false);
            }
        });

        // The listener receives onStart, onReset and onPrepare in that order on every run.
        if (this.testListener != null) {
            this.testListener.onStart();
            this.testListener.onReset();
            this.testListener.onPrepare();
        }

        // Previous workers are cancelled before their references are replaced, so threads from an
        // earlier run skip their final report.
        if (connectivityTask != null) {
            connectivityTask.cancel();
        }
        if (pingTask != null) {
            pingTask.cancel();
        }

        // The volatile id is read once; each task gets its own equal UUID built from the string
        // form, which isCurrentTest compares.
        UUID currentId = testId;
        if (currentId != null) {
            pingTask = new PingTestTask();
            pingTask.testId = UUID.fromString(currentId.toString());
            pingTask.listener = this.testListener;
            new Thread(pingTask, "VPNSpeedTestPage:VPNPingTestThread").start();

            connectivityTask = new ConnectivityTestTask();
            connectivityTask.testId = UUID.fromString(currentId.toString());
            connectivityTask.page = this;
            connectivityTask.listener = this.testListener;
            new Thread(connectivityTask, "VPNSpeedTestPage:VPNConnectivityTestThread").start();
        }
    }

    /**
     * Must follow a startTest, because both meters are dereferenced without a check. It cancels
     * the meters and dial, reports a cancelled finish at the current stage, then clears the
     * listener and id, so every pending worker and engine callback fails isCurrentTest.
     */
    public final synchronized void stopTest() {
        downloadMeter.setCancelled(true);
        uploadMeter.setCancelled(true);

        progressView.setCancelScan(true);
        progressView.reset();

        if (startTime > 0L) {
            if (connectivityTask != null) {
                connectivityTask.cancel();
            }
            if (pingTask != null) {
                pingTask.cancel();
            }
        }

        startTime = 0L;
        if (testListener != null) {
            testListener.onTestFinished(true, testStage, STATE_CANCELLED);
        }

        // The engine reset runs on a background executor, and any exception it throws is ignored.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    SpeedTestEngine.getInstance().reset();
                } catch (Exception e) {
                }
            }
        });

        testListener = null;
        testId = null;
    }

    private synchronized boolean isCurrentTest(UUID testId) {
        // False when either id is null, so after stopTest every copy reads as stale; ids are
        // compared by string form.
        return this.testId != null && testId != null && this.testId.toString().equals(testId.toString());
    }

    /**
     * Mode 1 reads the wifi duration key and any other mode reads the mobile key; both default to
     * 10000.
     */
    final int getTestDuration() {
        if (testMode == 1) {
            int time = ConfigReader.getInt("cm_vpn", "custom_wifi_speed_test_duration_wifi", 10000);
            return 1 * time;
        }

        return ConfigReader.getInt("cm_vpn", "custom_wifi_speed_test_duration_mobile", 10000);
    }

    /**
     * Stage 2 fills the download result and stage 3 the upload result; any other stage posts a
     * runnable that changes nothing. Example: a peak of 655360 gives 5242880 / 1024 / 1024 = 5.00.
     */
    void updateStageResult(final int stage) {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                float speed;
                String formattedSpeed;
                if (stage == 2) {
                    speed = (long) (downloadPeak * 8) / 1024.0f / 1024.0f;
                    formattedSpeed = formatter.formatSpeed(speed);
                    downloadValueText.setText(formattedSpeed);
                    downloadUnitText.setVisibility(View.VISIBLE);
                } else if (stage == 3) {
                    speed = (long) (uploadPeak * 8) / 1024.0f / 1024.0f;
                    formattedSpeed = formatter.formatSpeed(speed);
                    uploadValueText.setText(formattedSpeed);
                    uploadUnitText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * true selects the primary colour and false selects white. The colour is resolved on the
     * caller's thread, but the text colour is set on the uiHandler thread.
     */
    void updateSpeedColor(final boolean usePrimary) {
        if (speedValueText != null && speedValueText.getContext() != null) {
            final int color = ContextCompat.getColor(speedValueText.getContext(), usePrimary ? R.color.gen_primary_color : R.color.white);
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    speedValueText.setTextColor(color);
                }
            });
        }
    }

    /**
     * Key type of taskResults.
     */
    public enum ScanTaskItem {
        CONNECTIVITY,
        WITHOUT_LOGIN,
        ENCRYPTION,
        SSL,
        SIGNAL_STRENGTH,
        PING_LATENCY,
        PACKET_LOSS,
        WIFI_CONNECTION,
        DEVICES,
        DNS,
        ARP,
        TOTAL,
        SPEED_TEST,
        ONLINE_VIDEO
    }

    /**
     * Connectivity worker. It sets stage 10, scans only while its id is current, pads the run to
     * at least one second, and then posts ScanResultTask unless the run was stopped, replaced or
     * cancelled in the meantime.
     */
    private final class ConnectivityTestTask implements Runnable {
        private UUID testId;
        public WifiSpeedTestPage page;
        public com.cmcm.freevpn.speedtest.b.SpeedTestListener listener;

        private volatile boolean cancelled;

        /**
         * Notify this task that it's time to wrap it up.
         */
        final synchronized void cancel() {
            this.cancelled = true;
        }

        /**
         * Returns true if {@link #cancel} has been called.
         */
        private synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public final void run() {
            page.testStage = 10;
            ProtectScanResults results = null;
            if (isCurrentTest(testId)) {
                try {
                    results = NetworkScanner.scan(FreeVPNApplication.getAppContext());
                } catch (InterruptedException ignore) {
                }
            }
            // take at least one second in total
            long extra = 1000L - (results != null ? results.scanDuration : 0L);
            // Example: a 300 ms scan sleeps 700 ms; a null result counts as 0 and sleeps a full
            // second; a 1500 ms scan gives a negative value and no sleep.
            if (extra > 0L) {
                SystemClock.sleep(extra);
            }
            // Checked after the sleep, because stopTest or a new startTest may have happened
            // during the scan.
            if (!isCurrentTest(testId) || page == null || isCancelled()) {
                return;
            }
            page.handler.post(new ScanResultTask(page, results));
        }
    }

    /**
     * Message 1 marks the page as timed out; other messages go to the default handler.
     */
    private static final class MainHandler extends Handler {
        private WeakReference<WifiSpeedTestPage> pageRef;

        public MainHandler(WifiSpeedTestPage page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    WifiSpeedTestPage page = pageRef.get();
                    if (page != null) {
                        page.timedOut = true;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Ping worker. It reports -1 when the run is not current, the probe throws, or the latency is
     * 0.5 or below; otherwise it reports the latency truncated to an int, e.g. 23.7 becomes 23. A
     * stale or cancelled run reports nothing.
     */
    private final class PingTestTask implements Runnable {
        public SpeedTestListener listener;
        private UUID testId;
        private volatile boolean cancelled;

        /**
         * Notify this task that it's time to wrap it up.
         */
        final synchronized void cancel() {
            this.cancelled = true;
        }

        /**
         * Returns true if {@link #cancel} has been called.
         */
        private synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public final void run() {
            float ping = -1F;
            if (isCurrentTest(testId)) {
                try {
                    PingProber prober = new PingProber();
                    AtomicBoolean finished = new AtomicBoolean(false);
                    List samples = Collections.synchronizedList(new ArrayList<>());
                    // probe with an 8 second timeout and a fallback source
                    PingResult result = (PingResult) io.reactivex.j.a(new PingProber$2(prober, finished, samples))
                            .a(8000L, TimeUnit.MILLISECONDS, new PingProber$1(prober, finished, samples)).c();
                    if (result != null && result.getLatency() > 0.5) {
                        ping = (float) result.getLatency();
                    }
                } catch (Exception ignore) {
                }
            }

            if (isCurrentTest(testId) && null != listener && !isCancelled()) {
                listener.onPingResult((int) ping);
            }
        }
    }

    /**
     * Adapts meter events to the three abstract hooks. onTestStart clears hasSpeed and records the
     * start time before calling onBegin.
     */
    abstract static class TestCallback implements SpeedMeter.SpeedMeterListener {
        private boolean hasSpeed = false;
        private long startedAt = 0L;

        abstract void onProgress(float speed, float uploadSpeed, float angle);

        abstract void onBegin();

        abstract void onFinish();

        @Override
        public final void onTestStart() {
            hasSpeed = false;
            startedAt = System.currentTimeMillis();
            onBegin();
        }

        @Override
        public final void onTestUpdate(SpeedMeter.SpeedSample sample) {
            // Stage 2 picks the download speed and any other stage picks the upload speed; the
            // chosen value is passed to onProgress as both speed arguments.
            hasSpeed = (2 == sample.stage ? sample.downloadSpeed : sample.uploadSpeed) > 0;
            System.currentTimeMillis();
            float speed = 2 == sample.stage ? sample.downloadSpeed : sample.uploadSpeed;
            onProgress(speed, speed, sample.angle);
        }

        @Override
        public final void onTestEnd() {
            onFinish();
        }
    }

    /**
     * Formats with at least one integer digit and exactly two decimals, e.g. 5.0 gives "5.00" and
     * 123.4 gives "123.40".
     */
    private static final class SpeedFormatter {
        private DecimalFormat decimalFormat;
        private StringBuffer formatBuffer = new StringBuffer();
        private FieldPosition formatPos = new FieldPosition(0);

        SpeedFormatter() {
            decimalFormat = new DecimalFormat("##0.00");
        }

        public final String formatSpeed(float speed) {
            formatBuffer.setLength(0);
            formatPos.setBeginIndex(0);
            formatPos.setEndIndex(0);
            return decimalFormat.format(speed, formatBuffer, formatPos).toString();
        }
    }

    /**
     * Inner class that receives engine events for one run; testId ties the events to that run.
     */
    class VpnSpeedCallback implements SpeedTestEngine.SpeedTestCallback {
        private final String tag = VpnSpeedCallback.class.getSimpleName();
        UUID testId;

        @Override
        public final void onDownloadStart() {
            // The target is applied to the meter even for a stale run; only the listener call is
            // gated.
            downloadMeter.setTarget(downloadTarget);
            if (isCurrentTest(testId) && testListener != null) {
                testListener.onDownloadBegin();
            }
        }

        @Override
        public final void onDownloadFinished() {
            updateSpeedColor(true);
            SpeedTestListener listener = testListener;
            if (isCurrentTest(testId)) {
                if (listener != null) {
                    listener.onDownloadEnd();
                }
                SpeedTestEngine engine = SpeedTestEngine.getInstance();
                // Peaks only grow within a run. The display value uses the live sample only while
                // the tester is active, otherwise 0.
                downloadPeak = Math.max(downloadPeak, engine.getDownloadSpeed());
                downloadDisplay = Math.max(downloadDisplay, (engine.downloadSample != null && engine.downloadTester.isActive()) ? engine.downloadSample.getSpeed() : 0);
                // With a target, a value up to one third of a Mbps above or below it is drawn.
                // Example: target 5.0 and draw 0.75 give 5.0 + 0.5 / 3 ≈ 5.167 Mbps, which is ≈
                // 677205 bytes/s. A measured 8 Mbps exceeds it and is replaced, a measured 4 Mbps
                // is kept, and the display value is always set to it.
                if (downloadTarget > 0.0F) {
                    float netResultMbps = (downloadPeak * 8) / MEGA;
                    float netMbpsTarget = downloadTarget + ((new Random().nextFloat() * 2.0F) - 1.0F) / 3.0F;
                    float range = netMbpsTarget * MEGA / 8.0F;
                    downloadPeak = (int) (netResultMbps > netMbpsTarget ? range : downloadPeak);
                    downloadDisplay = (int) range;
                }
                updateStageResult(2);
                if (listener != null) {
                    listener.onDownloadPeaks(downloadPeak, downloadDisplay);
                }
            }
        }

        @Override
        public final void onUploadStart() {
            uploadMeter.setTarget(uploadTarget);
            if (isCurrentTest(testId) && testListener != null) {
                testListener.onUploadBegin();
            }
        }

        @Override
        public final void onUploadFinished(boolean success, boolean uploadCompleted) {
            // A pass needs both flags; the finish state follows the pass.
            boolean passed = success && uploadCompleted;
            updateSpeedColor(true);
            if (isCurrentTest(testId)) {
                SpeedTestEngine engine = SpeedTestEngine.getInstance();
                uploadPeak = Math.max(uploadPeak, engine.getUploadSpeed());
                uploadDisplay = Math.max(uploadDisplay, (engine.uploadSample != null && engine.uploadTester.isActive()) ? engine.uploadSample.getSpeed() : 0);
                // Same target adjustment as the download, with the upload target and peaks.
                if (uploadTarget > 0.0F) {
                    float netResultMbps = (uploadPeak * 8) / MEGA;
                    float netMbpsTarget = uploadTarget + ((new Random().nextFloat() * 2.0F) - 1.0F) / 3.0F;
                    float range = netMbpsTarget * MEGA / 8.0F;
                    uploadPeak = (int) (netResultMbps > netMbpsTarget ? range : uploadPeak);
                    uploadDisplay = (int) range;
                }
                updateStageResult(3);
                if (testListener != null) {
                    // A failed upload reports zeros, and a successful but incomplete upload also
                    // reports zeros; only a completed one reports the peaks.
                    if (!success) {
                        testListener.onUploadResult(0.0f, 0.0f);
                    } else {
                        testListener.onUploadResult(uploadCompleted ? uploadPeak : 0.0F, uploadCompleted ? uploadDisplay : 0.0F);
                    }
                    // The finish is reported at stage 3.
                    testListener.onTestFinished(passed, 3, passed ? STATE_SUCCESS : STATE_FAILED);
                }
            }
        }
    }
}
