/*
 * Runs a page that first assesses the current Wi-Fi and then measures download and upload speed,
 * or, on cellular data, runs only the speed test. It then opens WifiScanResultActivity with the
 * combined result. Progress is tracked as a ScanStatus that is changed through setScanStatus.
 * applyScanStatus reacts to each change while scanStatus still holds the old value, so most
 * transitions only act from particular predecessor states. The assessor and the speed test report
 * back through ScanTaskListener and SpeedTestCallback. These post small Runnables to the main
 * looper, and a Runnable is dropped when the task id it carries no longer matches the view's
 * current task. A connectivity receiver and a sticky EventBus subscription restart or reset the
 * flow when the network changes or an external start request arrives; both are registered in
 * initViews and removed in onStop.
 */
package com.cmcm.freevpn.wifi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.data.TaggedValue;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.report2.WifiSecurityEvent;
import com.cmcm.freevpn.speedtest.callback.SpeedTestController;
import com.cmcm.freevpn.speedtest.callback.SpeedTestListener;
import com.cmcm.freevpn.speedtest.measure.EndpointSelector;
import com.cmcm.freevpn.speedtest.page.SpeedTestPage;
import com.cmcm.freevpn.ui.dialog.NetTestErrorDialog;
import com.cmcm.freevpn.ui.PopupTask.TaskManager;
import com.cmcm.freevpn.ui.view.BasePage;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.NetworkUtils;
import com.cmcm.freevpn.util.WifiAssessResult;
import com.cmcm.freevpn.util.WifiAssessor;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.wifi.WifiScanContract.ResultType;
import com.cmcm.freevpn.wifi.WifiScanContract.ScanStatus;

import java.util.ArrayList;
import java.util.List;

import static com.cmcm.freevpn.wifi.WifiScanContract.ScanStatus.*;

/**
 * A BasePage whose own click handler serves both the scan panel's button and the connect-Wi-Fi
 * button; the speed panel's button goes to CancelClickListener instead.
 */
public final class WifiTestView extends BasePage implements View.OnClickListener {
    private TextView titleView = null;
    private WifiScanView scanView = null;
    private WifiSpeedTestView speedView = null;
    private View containerView = null;
    private View noWifiContainer = null;
    private TextView connectWifiButton = null;
    private View maskView = null;
    private View wifiIcon = null;
    private TextView mobileTextView = null;
    /**
     * Current step of the flow; only setScanStatus and setScanStatusAndNotify assign it, and both
     * do so after applyScanStatus has run.
     */
    private ScanStatus scanStatus = DEFAULT;
    /**
     * Last network type handled by updateNetworkState; it starts at 0, so the first check counts
     * as a change unless the device also reports 0.
     */
    private int networkType = 0;
    /**
     * Network type at the moment a test was started; the result screen receives it as
     * wifi_network_type even if the network changed later.
     */
    private int lastNetworkType = 0;
    /**
     * Sent as wifi_id; it is set only when a Wi-Fi scan starts, so a cellular speed test sends
     * whatever value was stored last.
     */
    private String sceneTitle = "";
    private Context context = null;
    private NetworkChangeReceiver networkReceiver = null;
    private boolean initialized = false;
    /**
     * Debounce flag for onClick; a click clears it and a posted runnable sets it again 200 ms
     * later.
     */
    private boolean clickable = true;
    /**
     * True between onPause and onInit; while true, switchPanels skips animation and ResultRunnable
     * parks a finished result in pendingResult instead of opening it.
     */
    private boolean paused = false;
    /**
     * Set to 0 when a scan starts, overwritten with an elapsed-second count by onTimeout and by
     * DelayedUpdateRunnable, and sent cast to int in the result event.
     */
    private long startTime = 0;
    /**
     * Listener of the running Wi-Fi assessment; its startTime is the id ScanFinishRunnable checks,
     * and null means no scan result is awaited.
     */
    private ScanTaskListener scanTask = null;
    /**
     * Callback of the running speed test; its id lets posted runnables recognise reports from an
     * older test. Null when no speed test is active.
     */
    private SpeedTestCallback speedTestTask = null;
    /**
     * Wraps the SpeedTestPage runner; it is created together with speedTestTask and released on
     * each stop path.
     */
    private SpeedTestProxy speedTester = null;
    /**
     * Holds the assessment result between the scan and the speed test, and later a finished result
     * that could not be opened because the page was paused.
     */
    private WifiTestView.ScanResult pendingResult = null;
    /**
     * Running panel cross-fade, or null; ScanAnimator clears it when it ends or is cancelled.
     */
    private ScanAnimator animator = null;
    /**
     * Set when a start comes from the EventBus event, so runStatusAction skips its click report
     * once.
     */
    private boolean fromWifiScanEvent = false;
    /**
     * Error dialog currently shown; showErrorDialog dismisses it before creating a replacement.
     */
    private NetTestErrorDialog dialog = null;

    public WifiTestView(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.view_wifi;
    }

    @Override
    public final void initViews() {
        this.initialized = true;
        this.context = this.getContext();
        this.titleView = (TextView) this.findViewById(R.id.wifi_title);
        this.scanView = (WifiScanView) this.findViewById(R.id.wifi_scan_view);
        this.speedView = (WifiSpeedTestView) this.findViewById(R.id.wifi_speed_view);
        this.connectWifiButton = (TextView) this.findViewById(R.id.wifi_connect_wifi_btn);
        this.containerView = this.findViewById(R.id.wifi_container);
        this.noWifiContainer = this.findViewById(R.id.no_wifi_container);
        this.maskView = this.findViewById(R.id.wifi_mask);
        this.wifiIcon = this.findViewById(R.id.wifi_icon);
        this.mobileTextView = (TextView) this.findViewById(R.id.mobile_textview);
        WifiScanView.onScanStart();
        this.scanView.setButtonClickListener(this);
        this.connectWifiButton.setOnClickListener(this);
        // The speed panel's button cancels a running speed test through stopTests(true).
        this.speedView.setButtonClickListener(new WifiTestView.CancelClickListener(this));

        try {
            // The null check keeps a repeated initViews from registering a second receiver. A
            // registration error is swallowed, so the page still opens, just without live network
            // updates.
            if (this.networkReceiver == null) {
                this.networkReceiver = new NetworkChangeReceiver(this);
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                this.context.registerReceiver(this.networkReceiver, filter);
            }
        } catch (Exception ignored) {
            ;
        }

        // A sticky registration immediately delivers an already posted start event to
        // onEventMainThread.
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);
        EndpointSelector.selectFastestEndpoint();
    }

    @Override
    public final void onShown() {
        super.onShown();
        // updateNetworkState returns true only when the network type changed and it already
        // applied a new status; otherwise the current status is applied again so both panels and
        // the paging flag match it.
        if (!this.updateNetworkState()) {
            this.setScanStatus(this.scanStatus);
        }

        WifiScanView.onScanFinish();
        (new WifiTestView.NetworkCheckTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        PrefHelper.getInstance().putBoolean("wifi_red_point_showed", true);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.scanView.resetScanning();
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Clears paused before refreshing so that switchPanels can animate again.
        this.paused = false;
        if (!this.updateNetworkState()) {
            this.setScanStatus(this.scanStatus);
        }

        WifiScanView.onScanStop();
        // A result that arrived while paused is shown once the page is back
        if (this.pendingResult != null && this.scanStatus == DEFAULT) {
            this.showResult(this.pendingResult);
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        // From here on, a result finished by ResultRunnable is held in pendingResult until onInit
        // shows it.
        this.paused = true;
        this.scanView.stopScanning();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels the scan and any speed test and drops the held result before the receiver and
        // the event subscription are removed.
        this.stopScanning();
        this.resetTests();

        try {
            if (this.networkReceiver != null) {
                this.context.unregisterReceiver(this.networkReceiver);
                // Clearing the receiver's back-reference turns a broadcast that is already in
                // flight into a no-op in preReceive.
                this.networkReceiver.view = null;
                this.networkReceiver = null;
            }
        } catch (Exception ignored) {
            ;
        }

        de.greenrobot.event.EventBus.getDefault().unregister(this);
        WifiScanView.onScanCancel();
    }

    /**
     * Returns true when the activity is finishing, or when a scan or speed test was running and
     * has just been cancelled by moving to DEFAULT. It returns false in all other states,
     * including SCANFINISHED and SPEEDTESTFINISED.
     */
    @Override
    public final boolean canGoBack() {
        byte result = 0;
        if (this.context instanceof Activity && ((Activity) this.context).isFinishing()) {
            result = 1;
        } else if (this.scanStatus == SCANNING || this.scanStatus == CONNECTING || this.scanStatus == DOWNLOADSPEEDTESTING || this.scanStatus == UPLOADSPEEDTESTING || this.scanStatus == SPEEDTESTINGMIDDLE) {
            this.setScanStatus(DEFAULT);
            result = 1;
        }

        return result == 1;
    }

    @Override
    public final void onClick(View v) {
        // Ignore further clicks for a short while
        if (this.clickable) {
            this.clickable = false;
            this.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    WifiTestView.this.clickable = true;
                }
            }, 200L);
            // The connect button opens the system Wi-Fi settings; any other click comes from the
            // scan panel's button and starts or cancels the flow.
            if (v == this.connectWifiButton) {
                ActivityUtils.startActivitySafely(this.context, new Intent("android.settings.WIFI_SETTINGS"));
            } else {
                this.runStatusAction();
            }
        }

    }

    @Override
    public final boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // 4002 is the request code of WifiScanResultActivity
        if (requestCode == 4002) {
            // Back from the result screen: the mask shown while the result was being prepared is
            // removed and low-priority tasks are switched off again.
            if (this.maskView != null) {
                this.maskView.setVisibility(View.GONE);
            }

            TaskManager.getInstance().setLowPriorityTaskEnabled(false);
        } else {
            handled = super.onPageActivityResult(requestCode, resultCode, data);
        }

        return handled;
    }

    /**
     * Works as a start/cancel toggle. From DEFAULT it starts a scan on type 1, or goes straight to
     * the speed test on types 2, 3 and 5; from any running state it reports a cancel and returns
     * to DEFAULT. With any other network type nothing starts, but lastNetworkType and the event
     * flag are still updated.
     */
    private void runStatusAction() {
        switch (scanStatus) {
            case DEFAULT:
                if (this.networkType == 1) {
                    if (!this.fromWifiScanEvent) {
                        (new WifiSecurityEvent((byte) 8, false, (byte) 0, 0, (short) 0, 0, 0, 0)).send();
                    }

                    this.sceneTitle = FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_wifi_speedtest_title);
                    this.setScanStatus(SCANNING);
                } else if (this.networkType == 3 || this.networkType == 2 || this.networkType == 5) {
                    if (!this.fromWifiScanEvent) {
                        (new WifiSecurityEvent((byte) 9, false, (byte) 0, 0, (short) 0, 0, 0, 0)).send();
                    }

                    this.setScanStatus(CONNECTING);
                }

                // Remembered for the result screen, independent of later network changes.
                this.lastNetworkType = this.networkType;
                this.fromWifiScanEvent = false;
                break;
            case SCANNING:
            case CONNECTING:
            case DOWNLOADSPEEDTESTING:
            case UPLOADSPEEDTESTING:
            case SPEEDTESTINGMIDDLE:
                (new WifiSecurityEvent((byte) 3, false, (byte) 0, 0, (short) 0, 0, 0, 0)).send();
                // Returning to DEFAULT lets applyScanStatus stop the scan or release the speed
                // test according to the step that was running.
                this.setScanStatus(DEFAULT);
            default:
        }
    }

    /**
     * Interrupts the assessor's background task if there is one and drops scanTask, so a
     * ScanFinishRunnable posted before the stop finds a null task and returns without effect.
     */
    private void stopScanning() {
        this.pendingResult = null;
        this.maskView.setVisibility(View.GONE);
        TaskManager.getInstance().setLowPriorityTaskEnabled(false);
        WifiAssessor assessor = WifiAssessor.getInstance();
        if (assessor.assessTask != null) {
            assessor.assessTask.interrupt();
        }

        this.scanTask = null;
    }

    /**
     * applyScanStatus runs before the field is assigned, so inside it scanStatus is still the
     * previous state; the transition rules depend on this order.
     */
    private void setScanStatus(ScanStatus status) {
        this.applyScanStatus(status, false);
        this.scanStatus = status;
        this.updateViewVisibility();
    }

    /**
     * Same as setScanStatus, except that entering DEFAULT also shows the network-changed error;
     * only updateNetworkState calls it.
     */
    private void setScanStatusAndNotify(ScanStatus status) {
        this.applyScanStatus(status, true);
        this.scanStatus = status;
        this.updateViewVisibility();
    }

    /**
     * Packs the result into an intent for WifiScanResultActivity. The result type becomes
     * wifi_data_type 1 (scan only), 2 (speed only), 3 (full) or 4 (incomplete), and 0 for any
     * other value. The activity is started, and the result event sent, only when the context is an
     * Activity; pendingResult is cleared either way.
     */
    private void showResult(WifiTestView.ScanResult result) {
        if (result != null) {
            WifiAssessResult assessResult = result.assessResult;
            Context context = this.context;
            Intent intent = new Intent(context, WifiScanResultActivity.class);
            intent.putExtra("wifi_assess", assessResult);
            intent.putExtra("wifi_is_timeout", result.isTimeout);
            int dataType = 0;
            switch (result.resultType) {
                case ResultType.SCAN_ONLY:
                    dataType = 1;
                    break;
                case ResultType.SPEED_ONLY:
                    dataType = 2;
                    break;
                case ResultType.FULL:
                    dataType = 3;
                    break;
                case ResultType.INCOMPLETE:
                    dataType = 4;
            }

            intent.putExtra("wifi_data_type", dataType);
            intent.putExtra("wifi_network_type", this.lastNetworkType);
            intent.putExtra("wifi_id", this.sceneTitle);
            if (context instanceof Activity) {
                // Privacy is reported as 1 or 2 rather than as a boolean. Speeds are in Mbit/s and
                // are scaled by 1024 before the int cast, so 10.5 is sent as 10752.
                byte isPrivate;
                if (assessResult.isPrivate) {
                    isPrivate = 1;
                } else {
                    isPrivate = 2;
                }

                (new WifiSecurityEvent((byte) 4, assessResult.ipHidden, isPrivate, (int) this.startTime, (short) assessResult.device, (int) (assessResult.downloadSpeed * 1024.0F), (int) (assessResult.uploadSpeed * 1024.0F), assessResult.ping)).send();
                ((Activity) context).startActivityForResult(intent, 4002);
            }

            this.pendingResult = null;
        }

    }

    /**
     * Performs the side effects of entering status, comparing it with the old scanStatus. A
     * transition from an unexpected predecessor mostly does nothing; for example, SCANNING is
     * ignored unless the page is in DEFAULT.
     */
    private void applyScanStatus(ScanStatus status, boolean notifySpeed) {
        boolean speedType = false;
        switch (status) {
            case DEFAULT:
                // Leaving a scan: the scan is cancelled and the page snaps back to the scan panel
                // without animation.
                if (this.scanStatus == SCANNING) {
                    this.stopScanning();
                    this.switchPanels(true, false);
                    this.maskView.setVisibility(View.GONE);
                    if (notifySpeed) {
                        this.showErrorDialog(this.context.getString(R.string.vpn_net_test_error_net_changed), false);
                    }
                } else if (this.scanStatus != UPLOADSPEEDTESTING && this.scanStatus != DOWNLOADSPEEDTESTING && this.scanStatus != SPEEDTESTINGMIDDLE && this.scanStatus != CONNECTING) {
                    // After a finished test the panels cross-fade back to the scan view; other
                    // idle states need no cleanup.
                    if (this.scanStatus == SPEEDTESTFINISED) {
                        this.switchPanels(true, true);
                    }
                } else {
                    // Leaving a speed test early: the tester and the callback are released so that
                    // their late reports fail the id check.
                    this.resetTests();
                    this.switchPanels(true, false);
                    if (notifySpeed) {
                        this.showErrorDialog(this.context.getString(R.string.vpn_net_test_error_net_changed), false);
                    }
                }
                break;
            case SCANNING:
                // The assessor's listener and task are set only when the assessor has no task yet.
                // scanTask is created once per scan and cleared by stopScanning or by
                // ScanFinishRunnable.
                if (this.scanStatus == DEFAULT) {
                    this.startTime = 0L;
                    if (this.scanTask == null) {
                        this.scanTask = new ScanTaskListener(this);
                        WifiAssessor assessor = WifiAssessor.getInstance();
                        ScanTaskListener listener = this.scanTask;
                        if (assessor.assessTask == null) {
                            assessor.listener = listener;
                            assessor.assessTask = assessor.new AssessTask();
                            assessor.assessTask.start();
                        }

                        TaskManager.getInstance().setLowPriorityTaskEnabled(true);
                    }
                }
                break;
            case CONNECTING:
                // A speed test starts only from DEFAULT (cellular, no prior scan) or from
                // SCANFINISHED (after a Wi-Fi scan). speedType records which of the two, and
                // SpeedTestCallback keeps it as fromDefault.
                if (this.scanStatus != DEFAULT && this.scanStatus != SCANFINISHED) {
                    break;
                }

                if (this.scanStatus == DEFAULT) {
                    speedType = true;
                }

                if (this.speedTestTask == null && this.speedTester == null) {
                    this.speedTestTask = new WifiTestView.SpeedTestCallback(this, this.speedView, speedType);
                    this.speedTester = new SpeedTestProxy(this.speedView);
                    SpeedTestProxy proxy = this.speedTester;
                    WifiTestView.SpeedTestCallback callback = this.speedTestTask;
                    proxy.delegate = callback;
                    // Both limits stay -1 unless VpnServiceManager reports state 7; in that case
                    // its download and upload limits are passed to the test.
                    float downloadLimit = -1.0F;
                    float uploadLimit = -1.0F;
                    VpnStateDispatcher.getInstance();
                    if (VpnServiceManager.getInstance().getState() == 7) {
                        VpnStateDispatcher.getInstance();
                        downloadLimit = (float) VpnServiceManager.getInstance().getDownloadLimit();
                        VpnStateDispatcher.getInstance();
                        uploadLimit = (float) VpnServiceManager.getInstance().getUploadLimit();
                    }

                    // The runner is built for the network type read at this moment, not for the
                    // cached networkType.
                    int netType = NetworkUtils.getNetworkType(FreeVPNApplication.getInstance());
                    proxy.runner = new SpeedTestPage(proxy.view, netType);
                    proxy.runner.startTest(netType, proxy, downloadLimit, uploadLimit);
                    TaskManager.getInstance().setLowPriorityTaskEnabled(true);
                }
                break;
            // The speed panel fades in only if the download phase is still running 1.5 s later.
            // The Handler is bound to the looper of the calling thread.
            case DOWNLOADSPEEDTESTING:
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (WifiTestView.this.scanStatus == DOWNLOADSPEEDTESTING) {
                            WifiTestView.this.switchPanels(false, true);
                        }

                    }
                }, 1500L);
                break;
            // No usable network: whatever is running is cancelled with a final error, then the
            // panels, mask and held result are reset immediately.
            case DISABLE:
                if (this.scanStatus == SCANNING) {
                    this.stopScanning();
                    this.showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                } else if (this.scanStatus == UPLOADSPEEDTESTING || this.scanStatus == DOWNLOADSPEEDTESTING || this.scanStatus == SPEEDTESTINGMIDDLE || this.scanStatus == CONNECTING) {
                    this.resetTests();
                    this.showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                }

                this.pendingResult = null;
                this.switchPanels(true, false);
                this.maskView.setVisibility(View.GONE);
                TaskManager.getInstance().setLowPriorityTaskEnabled(false);
                break;
            case SCANFAILED:
                // The failure dialog appears only if a scan was actually running; the reset below
                // applies in every case.
                if (this.scanStatus == SCANNING) {
                    this.scanTask = null;
                    this.showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                }

                this.pendingResult = null;
                this.switchPanels(true, false);
                this.maskView.setVisibility(View.GONE);
                TaskManager.getInstance().setLowPriorityTaskEnabled(false);
                break;
            case SPEEDTESTFAILED:
                // A speed test failed while running: the tester and the callback are released
                // before the final error is shown.
                if (this.scanStatus == UPLOADSPEEDTESTING || this.scanStatus == DOWNLOADSPEEDTESTING || this.scanStatus == SPEEDTESTINGMIDDLE || this.scanStatus == CONNECTING) {
                    if (this.speedTester != null) {
                        this.speedTester.release();
                        this.speedTester = null;
                    }

                    if (this.speedTestTask != null) {
                        this.speedTestTask.detach();
                        this.speedTestTask = null;
                    }

                    this.showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                }

                this.pendingResult = null;
                this.switchPanels(true, false);
                this.maskView.setVisibility(View.GONE);
                TaskManager.getInstance().setLowPriorityTaskEnabled(false);
            default:
        }

    }

    /**
     * DISABLE replaces the test container with the no-Wi-Fi panel and its connect button; any
     * other status shows the container.
     */
    private void updateViewVisibility() {
        byte busy = 0;
        if (this.scanStatus == DISABLE) {
            this.containerView.setVisibility(View.GONE);
            this.noWifiContainer.setVisibility(View.VISIBLE);
            this.connectWifiButton.setVisibility(View.VISIBLE);
        } else {
            this.containerView.setVisibility(View.VISIBLE);
            this.noWifiContainer.setVisibility(View.GONE);
            this.connectWifiButton.setVisibility(View.GONE);
        }

        // busy covers every status from SCANNING through SPEEDTESTFINISED, so DEFAULT, DISABLE and
        // the two failure states allow paging again.
        if (this.scanStatus == SCANNING || this.scanStatus == SCANFINISHED || this.scanStatus == UPLOADSPEEDTESTING || this.scanStatus == DOWNLOADSPEEDTESTING || this.scanStatus == SPEEDTESTINGMIDDLE || this.scanStatus == SPEEDTESTFINISED || this.scanStatus == CONNECTING) {
            busy = 1;
        }

        // Page switching is only allowed while no test is running
        this.pagerHost.setPagingForPage(busy == 0, this.getIndex());

        // Both panels receive every status and choose their own appearance from it.
        this.scanView.setScanStatus(this.scanStatus);
        this.speedView.setScanStatus(this.scanStatus);
    }

    /**
     * Releases the tester and detaches the callback so that its queued runnables see a null or
     * different task, then clears the held result, the mask and the low-priority flag.
     */
    private void resetTests() {
        if (this.speedTester != null) {
            this.speedTester.release();
            this.speedTester = null;
        }

        if (this.speedTestTask != null) {
            this.speedTestTask.detach();
            this.speedTestTask = null;
        }

        this.pendingResult = null;
        this.maskView.setVisibility(View.GONE);
        TaskManager.getInstance().setLowPriorityTaskEnabled(false);
    }

    /**
     * Called for a user cancel (afterStart true) or a network change (false). The flag is stored
     * on the callback before the tester is released, so onTestFinished can turn a cancelled test
     * into SCAN_ONLY or INCOMPLETE. Unlike resetTests, speedTestTask is kept, so results it posts
     * still pass the id check.
     */
    private void stopTests(boolean afterStart) {
        if (afterStart) {
            (new WifiSecurityEvent((byte) 10, false, (byte) 0, 0, (short) 0, 0, 0, 0)).send();
        }

        if (this.speedTestTask != null) {
            this.speedTestTask.stopped = afterStart;
        }

        if (this.speedTester != null) {
            this.speedTester.release();
            this.speedTester = null;
        }

    }

    /**
     * Updates the title and icon for the current network type. Only when the type differs from
     * networkType does it move the flow: a speed test started after a scan is stopped with stopped
     * false, and otherwise the page goes to DEFAULT (types 1, 2, 3, 5) or DISABLE (anything else).
     * Returns true only when it handled such a change.
     */
    private boolean updateNetworkState() {
        int netType = NetworkUtils.getNetworkType(this.context);
        this.scanView.setNetworkStatus(netType);
        this.speedView.setNetworkStatus(netType);
        // 1 is Wi-Fi; 2, 3 and 5 are cellular connections
        if (netType == 1) {
            this.titleView.setText(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_wifi_speedtest_title));
            this.wifiIcon.setVisibility(View.VISIBLE);
            this.mobileTextView.setVisibility(View.GONE);
            if (this.networkType != netType) {
                if (this.speedTestTask != null && !this.speedTestTask.fromDefault) {
                    this.stopTests(false);
                } else {
                    this.setScanStatusAndNotify(DEFAULT);
                }

                this.networkType = netType;
                return true;
            }
        } else if (netType != 3 && netType != 2 && netType != 5) {
            this.titleView.setText(R.string.vpn_net_test_not_connected);
            this.wifiIcon.setVisibility(View.VISIBLE);
            this.mobileTextView.setVisibility(View.GONE);
            if (this.networkType != netType) {
                if (this.speedTestTask != null && !this.speedTestTask.fromDefault) {
                    this.stopTests(false);
                } else {
                    this.setScanStatusAndNotify(DISABLE);
                }

                this.networkType = netType;
                return true;
            }
        } else {
            this.titleView.setText(R.string.vpn_net_test_cellular_data);
            this.wifiIcon.setVisibility(View.GONE);
            String typeName = NetworkUtils.getNetworkTypeName(this.context);
            this.mobileTextView.setText(typeName);
            this.mobileTextView.setVisibility(View.VISIBLE);
            if (this.networkType != netType) {
                if (this.speedTestTask != null && !this.speedTestTask.fromDefault) {
                    this.stopTests(false);
                } else {
                    this.setScanStatusAndNotify(DEFAULT);
                }

                this.networkType = netType;
                return true;
            }
        }

        return false;
    }

    /**
     * flag true targets the scan panel and false the speed panel. A running animator is only
     * cancelled, which snaps the panels to that animator's own target, and this call does nothing
     * more. Otherwise nothing happens if the target panel is already fully opaque. When paused or
     * not animated, alpha and visibility are set directly; otherwise a ScanAnimator cross-fades.
     */
    private void switchPanels(boolean flag, boolean animated) {
        if (this.animator != null) {
            this.animator.cancel();
        } else if ((!flag || this.scanView.getAlpha() != 1.0F) && (flag || this.speedView.getAlpha() != 1.0F)) {
            if (this.paused || !animated) {
                this.scanView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
                this.scanView.setAlpha(flag ? 1.0F : 0.0F);
                this.speedView.setVisibility(!flag ? View.VISIBLE : View.INVISIBLE);
                this.speedView.setAlpha(!flag ? 1.0F : 0.0F);
            } else {
                this.animator = new WifiTestView.ScanAnimator(this, flag);
                this.animator.start();
            }
        }

    }

    /**
     * A final error gets the system OK label and event 12; any other error gets the try-again
     * label and event 11. Any previous dialog is dismissed first, so at most one stays open.
     */
    private void showErrorDialog(String message, boolean finalError) {
        String okString = this.context.getResources().getString(R.string.vpn_net_test_try_again);
        if (finalError) {
            (new WifiSecurityEvent((byte) 12, false, (byte) 0, 0, (short) 0, 0, 0, 0)).send();
            okString = this.context.getString(android.R.string.ok);
        } else {
            (new WifiSecurityEvent((byte) 11, false, (byte) 0, 0, (short) 0, 0, 0, 0)).send();
        }

        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        this.dialog = new NetTestErrorDialog(this.context, message, okString, new WifiTestView.DialogButtonListener(this, finalError));
        this.dialog.show();
    }

    /**
     * EventBus delivers TaggedValue posts here on the main thread. Only the start tag is handled,
     * and only while idle; it then follows the same path as a button press, without the click
     * report.
     */
    public final void onEventMainThread(TaggedValue wrapper) {
        if (wrapper.text.equals("event_start_wifi_scan")) {
            this.fromWifiScanEvent = true;
            if (this.scanStatus == DEFAULT) {
                // A sticky event arrives from initViews, before onInit has read the network type.
                this.updateNetworkState();
                this.runStatusAction();
            }
        }

    }

    /**
     * Receives speed-test progress, forwards it to the speed panel's listener and keeps the latest
     * values. It posts status changes and the final result to the main looper, tagged with its
     * creation time as id. detach clears owner under the same lock the posting methods use to read
     * it, so posts made afterwards carry a null view and are ignored.
     */
    private static class SpeedTestCallback implements SpeedTestController {
        private static final String TAG = SpeedTestCallback.class.getSimpleName();
        private WifiTestView owner = null;
        /**
         * Creation time in milliseconds; the posted runnables compare it with the view's current
         * speedTestTask.
         */
        private long id = -1L;
        /**
         * Speeds in Mbit/s and the ping stay -1 until their first measurement arrives.
         */
        private float downloadSpeed = -1.0F;
        private float uploadSpeed = -1.0F;
        private int pingLatency = -1;
        /**
         * Written by stopTests: true for a user cancel, false for a network change.
         */
        boolean stopped = false;
        /**
         * True when the test started from DEFAULT without a scan; a failure then posts
         * SPEEDTESTFAILED instead of building a result.
         */
        private boolean fromDefault = false;
        private SpeedTestListener listener;

        public SpeedTestCallback(WifiTestView owner, SpeedTestListener listener, boolean fromDefault) {
            this.owner = owner;
            this.id = System.currentTimeMillis();
            this.listener = listener;
            this.fromDefault = fromDefault;
        }

        @Override
        public final void onTestStart() {
        }

        @Override
        public final void onPingStart() {
        }

        @Override
        public final void onPingResult(int pingLatency) {
            if (this.listener != null) {
                this.listener.setPingLatency(pingLatency);
            }

            this.pingLatency = pingLatency;
        }

        @Override
        public final void onConnectivityTest() {
            if (this.listener != null) {
                this.listener.onTestStarted();
            }

            if (this.listener != null) {
                this.listener.setTestStatusMessage("CONNECTIVITY");
            }

        }

        @Override
        public final void onConnectivityDone() {
        }

        @Override
        public final void onDownloadStart() {
            if (this.listener != null) {
                this.listener.onTestStarted();
            }

            if (this.listener != null) {
                this.listener.setTestStatusMessage(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_net_test_est_download_speed));
            }

            this.notifyStatuses(new ScanStatus[]{DOWNLOADSPEEDTESTING});
        }

        @Override
        public final void onDownloadDone() {
        }

        @Override
        public final void onDownloadProgress(float bytesPerSecond, float progress) {
            // Only the latest sample is kept; for example, 1310720 bytes/s stores 8 × 1310720 /
            // 1048576 = 10.0.
            if (this.listener != null) {
                this.listener.onProgressChanged(bytesPerSecond, progress);
            }

            // bytes per second to megabits per second
            this.downloadSpeed = 8.0F * bytesPerSecond / 1048576.0F;
        }

        @Override
        public final void onUploadStart() {
            if (this.listener != null) {
                this.listener.setTestStatusMessage(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_net_test_est_upload_speed));
            }

            this.notifyStatuses(new ScanStatus[]{UPLOADSPEEDTESTING});
        }

        @Override
        public final void onUploadProgress(float bytesPerSecond, float progress) {
            // Same conversion as for download; only the last sample is used in the result.
            if (this.listener != null) {
                this.listener.onRatesUpdated(bytesPerSecond, progress);
            }

            // bytes per second to megabits per second
            this.uploadSpeed = 8.0F * bytesPerSecond / 1048576.0F;
        }

        @Override
        public final void onRealTimeSpeed(float speed) {
            if (this.listener != null) {
                this.listener.setRealTimeSpeed(speed);
            }

        }

        @Override
        public final void onTestMiddle() {
            this.notifyStatuses(new ScanStatus[]{SPEEDTESTINGMIDDLE});
        }

        /**
         * A failed test that started without a scan posts SPEEDTESTFAILED and then DEFAULT.
         * Otherwise the type is FULL on success and INCOMPLETE on failure. A cancel gives
         * SCAN_ONLY if stopped is set and INCOMPLETE if it is not. The values reach
         * DelayedUpdateRunnable after 500 ms.
         */
        @Override
        public final void onTestFinished(boolean success, int progress, int state) {
            if (!success && this.fromDefault) {
                this.notifyStatuses(new ScanStatus[]{SPEEDTESTFAILED, DEFAULT});
            } else {
                int type = ResultType.FULL;
                if (!success) {
                    type = ResultType.INCOMPLETE;
                } else if (state == SpeedTestPage.STATE_CANCELLED && this.stopped) {
                    type = ResultType.SCAN_ONLY;
                } else if (state == SpeedTestPage.STATE_CANCELLED && !this.stopped) {
                    type = ResultType.INCOMPLETE;
                }

                WifiTestView ownerView;
                synchronized (this) {
                    ownerView = this.owner;
                }

                Handler handler = new Handler(Looper.getMainLooper());
                WifiTestView.DelayedUpdateRunnable runnable = new WifiTestView.DelayedUpdateRunnable(ownerView, this.downloadSpeed, this.uploadSpeed, this.pingLatency, type, this.id);
                handler.postDelayed(runnable, 500L);
            }

        }

        /**
         * Reads owner under the lock, so a concurrent detach yields either the view or null. The
         * statuses are then posted to the main looper, to be applied in order.
         */
        private void notifyStatuses(ScanStatus... statuses) {
            WifiTestView tmpView;
            synchronized (this) {
                tmpView = this.owner;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            WifiTestView.StatusesRunnable runnable = new WifiTestView.StatusesRunnable(tmpView, this.id, statuses);
            handler.post(runnable);
        }

        public final void detach() {
            synchronized (this) {
                this.owner = null;
            }

        }
    }

    /**
     * Applies its statuses in order, but only if the view's current speed test still has this id.
     * The finally block drops the references however run exits.
     */
    private static final class StatusesRunnable implements Runnable {
        private WifiTestView view = null;
        private List<ScanStatus> statuses = new ArrayList();
        private long id = -1L;

        public StatusesRunnable(WifiTestView view, long id, ScanStatus... statuses) {
            this.view = view;
            ScanStatus[] statusArray = statuses;
            int count = statuses.length;

            for (int index = 0; index < count; ++index) {
                ScanStatus status = statusArray[index];
                this.statuses.add(status);
            }

            this.id = id;
        }

        @Override
        public final void run() {
            try {
                if (this.view != null) {
                    if (this.id != -1L) {
                        // Only apply statuses of the speed test that is still current
                        if (this.view.speedTestTask != null && this.view.speedTestTask.id == this.id) {
                            ScanStatus[] statusArray = this.statuses.toArray(new ScanStatus[this.statuses.size()]);
                            int count = statusArray.length;

                            for (int index = 0; index < count; ++index) {
                                ScanStatus status = statusArray[index];
                                this.view.setScanStatus(status);
                            }
                        }
                        return;
                    }

                    return;
                }
            } finally {
                this.view = null;
                this.statuses = null;
            }

        }
    }

    /**
     * Last step of a test, posted 1 s after DelayedUpdateRunnable. If the test is still current
     * and finished, the result is opened (or parked while paused) and DEFAULT is scheduled 1 s
     * later. For a current test the tester and callback are then released, whatever the status.
     */
    private static final class ResultRunnable implements Runnable {
        private WifiTestView view = null;
        private WifiTestView.ScanResult result = null;
        private long id = -1L;

        public ResultRunnable(WifiTestView view, WifiTestView.ScanResult result, long id) {
            this.view = view;
            this.result = result;
            this.id = id;
        }

        @Override
        public final void run() {
            try {
                if (this.view.speedTestTask == null || this.view.speedTestTask.id != this.id) {
                    return;
                }

                if (this.view.scanStatus == SPEEDTESTFINISED) {
                    if (!this.view.paused) {
                        this.view.showResult(this.result);
                    } else {
                        this.view.pendingResult = this.result;
                    }

                    (new Handler()).postDelayed(new WifiTestView.StatusUpdateRunnable(this.view, new ScanStatus[]{DEFAULT}), 1000L);
                }

                this.view.maskView.setVisibility(View.GONE);
                if (this.view.speedTester != null) {
                    this.view.speedTester.release();
                    this.view.speedTester = null;
                }

                if (this.view.speedTestTask != null) {
                    this.view.speedTestTask.detach();
                    this.view.speedTestTask = null;
                }
            } finally {
                this.view = null;
                this.result = null;
            }

        }
    }

    /**
     * Applies its statuses in order without any id check; it is used for the SCANFAILED, DEFAULT
     * pair and for the return to DEFAULT after a result.
     */
    private static final class StatusUpdateRunnable implements Runnable {
        private WifiTestView view = null;
        private List<ScanStatus> statuses = new ArrayList();

        public StatusUpdateRunnable(WifiTestView view, ScanStatus... statuses) {
            this.view = view;
            ScanStatus[] statusArray = statuses;
            int count = statuses.length;

            for (int index = 0; index < count; ++index) {
                ScanStatus status = statusArray[index];
                this.statuses.add(status);
            }

        }

        @Override
        public final void run() {
            ScanStatus[] statusArray = this.statuses.toArray(new ScanStatus[this.statuses.size()]);
            int count = statusArray.length;

            for (int index = 0; index < count; ++index) {
                ScanStatus status = statusArray[index];
                this.view.setScanStatus(status);
            }

            this.view = null;
            this.statuses.clear();
            this.statuses = null;
        }
    }

    /**
     * Builds the final result on the main thread when the test with this id is still in a running
     * status. It moves to SPEEDTESTFINISED and merges the speeds into the scan result held in
     * pendingResult. Without a scan result, FULL becomes a SPEED_ONLY result, while SCAN_ONLY and
     * INCOMPLETE produce no result and the page resets to DEFAULT.
     */
    private static final class DelayedUpdateRunnable implements Runnable {
        private WifiTestView view = null;
        private float downloadSpeed = 0.0F;
        private float uploadSpeed = 0.0F;
        private int pingLatency = 0;
        private long id = -1L;
        private final int resultType;

        public DelayedUpdateRunnable(WifiTestView view, float downloadSpeed, float uploadSpeed, int pingLatency, int resultType, long id) {
            this.view = view;
            this.downloadSpeed = downloadSpeed;
            this.uploadSpeed = uploadSpeed;
            this.pingLatency = pingLatency;
            this.resultType = resultType;
            this.id = id;
        }

        @Override
        public final void run() {
            try {
                if (this.view == null) {
                    return;
                }

                if (this.view.speedTestTask != null && this.view.speedTestTask.id == this.id && (this.view.scanStatus == UPLOADSPEEDTESTING || this.view.scanStatus == DOWNLOADSPEEDTESTING || this.view.scanStatus == SPEEDTESTINGMIDDLE || this.view.scanStatus == CONNECTING)) {
                    // Overwrites startTime with the seconds elapsed since its previous value.
                    this.view.startTime = (System.currentTimeMillis() - this.view.startTime) / 1000L;
                    this.view.maskView.setVisibility(View.VISIBLE);
                    this.view.setScanStatus(SPEEDTESTFINISED);
                    WifiTestView.ScanResult result = null;
                    WifiAssessResult assessResult = null;
                    boolean vpnState = false;
                    // The last constructor argument is true for SCAN_ONLY and false for
                    // INCOMPLETE; the scan's timeout flag carries over into the new result.
                    if (ResultType.SCAN_ONLY == this.resultType || ResultType.INCOMPLETE == this.resultType) {
                        if (this.view.pendingResult != null && this.view.pendingResult.assessResult != null) {
                            assessResult = new WifiAssessResult(this.view.pendingResult.assessResult, this.downloadSpeed, this.uploadSpeed, this.pingLatency, ResultType.SCAN_ONLY == this.resultType);
                            result = new WifiTestView.ScanResult(assessResult, this.view.pendingResult.isTimeout, this.resultType);
                        }
                    } else if (this.view.pendingResult != null && this.view.pendingResult.assessResult != null) {
                        assessResult = new WifiAssessResult(this.view.pendingResult.assessResult, this.downloadSpeed, this.uploadSpeed, this.pingLatency, true);
                        result = new WifiTestView.ScanResult(assessResult, this.view.pendingResult.isTimeout, ResultType.FULL);
                    } else {
                        // With VPN state 7 the result gets the FULL level and both following flags
                        // true; otherwise it gets LOW and false.
                        VpnStateDispatcher.getInstance();
                        if (VpnServiceManager.getInstance().getState() == 7) {
                            vpnState = true;
                        }

                        assessResult = new WifiAssessResult(vpnState ? WifiAssessResult.SecurityLevel.FULL : WifiAssessResult.SecurityLevel.LOW, vpnState, vpnState, false, 0, this.downloadSpeed, this.uploadSpeed, this.pingLatency, true);
                        result = new WifiTestView.ScanResult(assessResult, false, ResultType.SPEED_ONLY);
                    }

                    if (result == null) {
                        this.view.maskView.setVisibility(View.GONE);
                        if (this.view.speedTester != null) {
                            this.view.speedTester.release();
                            this.view.speedTester = null;
                        }

                        if (this.view.speedTestTask != null) {
                            this.view.speedTestTask.detach();
                            this.view.speedTestTask = null;
                        }

                        this.view.setScanStatus(DEFAULT);
                        TaskManager.getInstance().setLowPriorityTaskEnabled(false);
                    } else {
                        (new Handler()).postDelayed(new WifiTestView.ResultRunnable(this.view, result, this.id), 1000L);
                    }
                }
            } finally {
                this.view = null;
            }

        }
    }

    /**
     * Cross-fades the panels over 500 ms. The animated value is the scan panel's alpha and the
     * speed panel gets 1 minus it; it counts up when toScan is true and down otherwise. Both
     * panels are visible during the fade, and end and cancel apply the same final state and clear
     * view.animator.
     */
    private static final class ScanAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private WifiTestView view = null;
        private boolean toScan = true;

        public ScanAnimator(WifiTestView view, boolean toScan) {
            this.view = view;
            this.toScan = toScan;
            this.addListener(this);
            this.addUpdateListener(this);
            this.setDuration(500L);
            if (toScan) {
                this.setFloatValues(0.0F, 1.0F);
            } else {
                this.setFloatValues(1.0F, 0.0F);
            }

        }

        @Override
        public final void onAnimationStart(Animator animation) {
            if (this.view != null) {
                this.view.scanView.setVisibility(View.VISIBLE);
                this.view.speedView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            if (this.view != null) {
                this.view.scanView.setVisibility(this.toScan ? View.VISIBLE : View.INVISIBLE);
                this.view.scanView.setAlpha(this.toScan ? 1.0F : 0.0F);
                this.view.speedView.setVisibility(!this.toScan ? View.VISIBLE : View.INVISIBLE);
                this.view.speedView.setAlpha(!this.toScan ? 1.0F : 0.0F);
                this.view.animator = null;
                this.view = null;
            }

        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            if (this.view != null) {
                this.view.scanView.setVisibility(this.toScan ? View.VISIBLE : View.INVISIBLE);
                this.view.scanView.setAlpha(this.toScan ? 1.0F : 0.0F);
                this.view.speedView.setVisibility(!this.toScan ? View.VISIBLE : View.INVISIBLE);
                this.view.speedView.setAlpha(!this.toScan ? 1.0F : 0.0F);
                this.view.animator = null;
                this.view = null;
            }

        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator anime) {
            float alpha = ((Float) anime.getAnimatedValue()).floatValue();
            if (this.view.scanView != null) {
                this.view.scanView.setAlpha(alpha);
            }

            if (this.view.speedView != null) {
                this.view.speedView.setAlpha(1.0F - alpha);
            }

        }
    }

    /**
     * Hands a scan result to the page on the main thread, but only if it belongs to the current
     * scanTask (matched by startTime) and the page is still SCANNING. It then passes through
     * SCANFINISHED to CONNECTING, which starts the speed test with fromDefault false.
     */
    private static final class ScanFinishRunnable implements Runnable {
        private WifiTestView view = null;
        private WifiTestView.ScanResult result = null;
        private long id = -1L;

        public ScanFinishRunnable(WifiTestView view, WifiTestView.ScanResult result, long id) {
            this.view = view;
            this.result = result;
            this.id = id;
        }

        @Override
        public final void run() {
            try {
                if (this.view.scanTask == null || this.view.scanTask.startTime != this.id) {
                    return;
                }

                if (this.view.scanStatus != SCANNING) {
                    return;
                }

                // The scan is done; keep its result and go on with the speed test
                this.view.setScanStatus(SCANFINISHED);
                this.view.maskView.setVisibility(View.VISIBLE);
                this.view.pendingResult = this.result;
                this.view.maskView.setVisibility(View.GONE);
                this.view.scanTask = null;
                this.view.setScanStatus(CONNECTING);
            } finally {
                this.view = null;
                this.result = null;
            }

        }
    }

    /**
     * Assessor callbacks. Each callback nulls view after acting, so one listener delivers at most
     * one outcome. Results are posted to the main looper with startTime as the id that
     * ScanFinishRunnable checks.
     */
    private static final class ScanTaskListener implements WifiAssessor.AssessListener {
        private WifiTestView view = null;
        long startTime = -1L;
        private long requestTime = -1L;

        public ScanTaskListener(WifiTestView view) {
            this.view = view;
            this.startTime = System.currentTimeMillis();
            this.requestTime = this.startTime;
        }

        @Override
        public final void onUnavailable() {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posts SCANFAILED and then DEFAULT; the failure dialog appears only if the page was
            // still scanning.
            WifiTestView.StatusUpdateRunnable runnable = new WifiTestView.StatusUpdateRunnable(this.view, new ScanStatus[]{SCANFAILED, DEFAULT});
            handler.post(runnable);
            this.view = null;
        }

        @Override
        public final void onCancelled() {
            this.view = null;
        }

        @Override
        public final void onTimeout(WifiAssessResult result) {
            // A timed-out assessment is still passed on, flagged as a timeout and without the
            // minimum delay; the elapsed whole seconds go into view.startTime.
            long lastTime = System.currentTimeMillis() - this.requestTime;
            this.view.startTime = lastTime / 1000L;
            this.postResult(new WifiTestView.ScanResult(result, true, ResultType.SCAN_ONLY), 0L);
        }

        @Override
        public final void onAssessed(WifiAssessResult result) {
            // For example, a result after 1200 ms waits another 1800 ms; a result after 3500 ms is
            // posted at once.
            long lastTime = System.currentTimeMillis() - this.requestTime;
            // The scan is shown for at least three seconds
            long delayTime = 0L;
            if (lastTime < 3000L) {
                delayTime = 3000L - lastTime;
            }

            this.postResult(new WifiTestView.ScanResult(result, false, ResultType.SCAN_ONLY), delayTime);
        }

        private void postResult(WifiTestView.ScanResult result, long delay) {
            Handler handler = new Handler(Looper.getMainLooper());
            WifiTestView.ScanFinishRunnable runnable = new WifiTestView.ScanFinishRunnable(this.view, result, this.startTime);
            handler.postDelayed(runnable, delay);
            this.view = null;
        }
    }

    /**
     * Classifies the connection off the main thread as 1 (type 1 and WifiAssessor.isWifiSecured
     * true), 2 (type 1 and false), 4 (types 0 and 4) or 3 (anything else). The code is reported on
     * the main thread together with whether VpnServiceManager is in state 7.
     */
    private static final class NetworkCheckTask extends AsyncTask<Void, Void, Byte> {
        private WifiTestView view = null;

        public NetworkCheckTask(WifiTestView view) {
            this.view = view;
        }

        @Override
        protected final Byte doInBackground(Void[] voids) {
            byte wifiType = 1;
            int netType = NetworkUtils.getNetworkType(this.view.context);
            if (netType == 1) {
                if (!WifiAssessor.isWifiSecured(this.view.context)) {
                    wifiType = 2;
                }
            } else if (netType == 4 || netType == 0) {
                wifiType = 4;
            } else {
                wifiType = 3;
            }

            return Byte.valueOf(wifiType);
        }

        @Override
        protected final void onPostExecute(Byte aByte) {
            super.onPostExecute(aByte);
            VpnStateDispatcher.getInstance();
            boolean vpnConnected = VpnServiceManager.getInstance().getState() == 7;
            (new WifiSecurityEvent((byte) 1, vpnConnected, aByte.byteValue(), 0, (short) 0, 0, 0, 0)).send();
            this.view = null;
        }
    }

    /**
     * Dismisses the dialog. For a non-final error, a press while idle restarts the flow through
     * runStatusAction, so the try-again button retries with the current network.
     */
    private static final class DialogButtonListener implements View.OnClickListener {
        private WifiTestView view = null;
        private boolean finalError = false;

        public DialogButtonListener(WifiTestView view, boolean finalError) {
            this.view = view;
            this.finalError = finalError;
        }

        @Override
        public final void onClick(View v) {
            if (this.view != null) {
                if (this.view.dialog != null) {
                    this.view.dialog.dismiss();
                }

                if (!this.finalError && this.view.scanStatus == DEFAULT) {
                    this.view.runStatusAction();
                }

                this.view = null;
            }

        }
    }

    /**
     * Forwards the speed panel's button to stopTests(true) for as long as it holds the view.
     */
    private static final class CancelClickListener implements View.OnClickListener {
        private WifiTestView view = null;

        public CancelClickListener(WifiTestView view) {
            this.view = view;
        }

        @Override
        public final void onClick(View v) {
            if (this.view != null) {
                this.view.stopTests(true);
            }

        }
    }

    /**
     * Re-evaluates the network on each connectivity broadcast until onStop clears view.
     */
    private static final class NetworkChangeReceiver extends CmsBaseReceiver {
        private WifiTestView view = null;

        public NetworkChangeReceiver(WifiTestView view) {
            this.view = view;
        }

        @Override
        public final void preReceive(Context context, Intent intent) {
            if (this.view != null) {
                this.view.updateNetworkState();
            }

        }
    }

    /**
     * Value passed between the steps: the assessment, whether it came from a timeout, and a
     * ResultType code that showResult maps to wifi_data_type.
     */
    private static final class ScanResult {
        boolean isTimeout = false;
        int resultType = ResultType.SCAN_ONLY;
        WifiAssessResult assessResult = null;

        public ScanResult(WifiAssessResult assessResult, boolean isTimeout, int resultType) {
            this.assessResult = assessResult;
            this.isTimeout = isTimeout;
            this.resultType = resultType;
        }
    }
}
