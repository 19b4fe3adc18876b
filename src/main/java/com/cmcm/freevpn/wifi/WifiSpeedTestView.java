/*
 * Shows live speed-test results: a speed figure, a ping value, a status message and a skip button.
 * Listener callbacks do not touch views. They store their values in a SpeedTestState and post a
 * message code to a Handler, and handleMessage copies the stored values into the text views on the
 * handler's thread. Only the latest value is kept, so several updates before one message is
 * handled show just the last. setScanStatus and setNetworkStatus change views directly and so
 * belong on the UI thread.
 */
package com.cmcm.freevpn.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.speedtest.callback.SpeedTestListener;

import java.text.DecimalFormat;

public class WifiSpeedTestView extends RelativeLayout implements WifiScanContract.WifiSpeedListener, SpeedTestListener,
        Handler.Callback {
    private static final String TAG = WifiSpeedTestView.class.getSimpleName();

    private float speed = 0;

    private TextView speedDigit;
    private TextView speedUnit;
    private TextView pingValue;
    private TextView pingUnit;
    private TextView testMessage = null;

    private WifiScanContract.ScanStatus scanStatus;

    private int networkStatus;
    private View rootView;
    private View skipView;

    /**
     * Created without a Looper argument, so it runs on the thread that built the view.
     */
    private Handler handler;

    /**
     * Message codes posted by the listener callbacks; handleMessage takes no action for 1, 2, 5
     * and 7.
     */
    private static final int MSG_REAL_SPEED = 0;
    private static final int MSG_RATE_UPDATE = 1;
    private static final int MSG_SET_RATES = 2;
    private static final int MSG_PING_LATENCY = 3;
    private static final int MSG_STATUS_MESSAGE = 4;
    private static final int MSG_COMPLETED = 5;
    private static final int MSG_COMPLETE = 6;
    private static final int MSG_EXECUTE = 7;
    private SpeedTestState speedState;

    public WifiSpeedTestView(Context context) {
        super(context);
        initViews();
    }

    public WifiSpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WifiSpeedTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_wifi_speed_test, this);

        // Handler and state are created before any callback can run, since every callback uses
        // both.
        this.handler = new Handler(this);
        this.speedState = new SpeedTestState();
        this.speedDigit = (TextView) findViewById(R.id.speed_digit);
        this.speedUnit = (TextView) findViewById(R.id.speed_unit);

        // The speed figure and unit stay hidden until the test finishes, although the figure keeps
        // updating in the meantime.
        this.speedDigit.setVisibility(View.INVISIBLE);
        this.speedUnit.setVisibility(View.INVISIBLE);

        this.speedDigit.setText("0.00");
        this.pingValue = (TextView) findViewById(R.id.speed_testing_ping_value);
        this.pingUnit = (TextView) findViewById(R.id.speed_testing_ping_unit);
        this.pingValue.setText("--");

        this.testMessage = (TextView) findViewById(R.id.speed_testing_message);

        this.rootView = (View) findViewById(R.id.speed_test_layout_root);
        this.skipView = (View) findViewById(R.id.speed_testing_skip);
    }

    public void setScanStatus(WifiScanContract.ScanStatus status) {
        this.scanStatus = status;
        if (this.scanStatus == WifiScanContract.ScanStatus.UPLOADSPEEDTESTING) {
            testMessage.setVisibility(View.VISIBLE);
        } else if (this.scanStatus == WifiScanContract.ScanStatus.DOWNLOADSPEEDTESTING) {
            testMessage.setVisibility(View.VISIBLE);
        } else if (this.scanStatus == WifiScanContract.ScanStatus.SPEEDTESTFINISED) {
            this.testMessage.setVisibility(View.VISIBLE);
            this.testMessage.setText(R.string.vpn_wifi_check_completed);
        } else if (this.scanStatus == WifiScanContract.ScanStatus.SPEEDTESTFAILED) {
            this.testMessage.setVisibility(View.GONE);
        } else if (this.scanStatus == WifiScanContract.ScanStatus.DEFAULT) {

        } else if (this.scanStatus == WifiScanContract.ScanStatus.CONNECTING) {
            // CONNECTING resets the ping to the placeholder; the unit's visibility is left as it
            // was.
            pingValue.setText("--");
        }
    }

    public void setNetworkStatus(int status) {
        this.networkStatus = status;
        // The skip button appears only for network code 1.
        if (this.networkStatus == 1) {
            skipView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
        }
    }

    public void setButtonClickListener(OnClickListener listener) {
        this.skipView.setOnClickListener(listener);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setRealTimeSpeed(float s) {
        this.speedState.realTimeSpeed = s;

        handler.sendEmptyMessage(MSG_REAL_SPEED);
    }

    @Override
    public void onProgressChanged(float avgDownload, float avgUpload) {
        this.speedState.downloadSpeed = avgDownload;
        this.speedState.uploadSpeed = avgUpload;

        handler.sendEmptyMessage(MSG_RATE_UPDATE);
    }

    @Override
    public void onRatesUpdated(float dl, float ul) {
        this.speedState.minSpeed = dl;
        this.speedState.maxSpeed = ul;

        handler.sendEmptyMessage(MSG_SET_RATES);
    }

    @Override
    public void setPingLatency(float t) {
        // Truncated toward zero: 23.9 becomes 23, and -0.5 becomes 0, which is shown as a number
        // rather than the placeholder.
        speedState.pingLatency = (int) t;

        handler.sendEmptyMessage(MSG_PING_LATENCY);
    }

    @Override
    public void setTestStatusMessage(String text) {
        this.speedState.statusMessage = text;

        handler.sendEmptyMessage(MSG_STATUS_MESSAGE);
    }

    @Override
    public void onTestFinished() {
        handler.sendEmptyMessage(MSG_COMPLETE);
    }

    @Override
    public void onTestStarted() {
        handler.sendEmptyMessage(MSG_EXECUTE);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean result = true;
        switch (message.what) {
            case MSG_REAL_SPEED: {
                float speedToSet = speedState.realTimeSpeed;

                // Two decimals and at least one integer digit: 3.14159 shows as 3.14 and 0.5 as
                // 0.50; the default locale picks the decimal separator.
                DecimalFormat df = new DecimalFormat("##0.00");
                this.speedDigit.setText(df.format(speedToSet));
                break;
            }
            case MSG_RATE_UPDATE:
            case MSG_SET_RATES:
            case MSG_COMPLETED:
                //Nothing to do
                break;
            case MSG_PING_LATENCY: {
                if (pingValue != null) {
                    // A negative latency shows the placeholder and hides the unit.
                    if (speedState.pingLatency < 0) {
                        pingValue.setText("--");
                        pingUnit.setVisibility(View.GONE);
                    } else {
                        pingValue.setText(String.valueOf(speedState.pingLatency));
                        pingUnit.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case MSG_STATUS_MESSAGE: {
                String messageToSet = speedState.statusMessage;
                if (testMessage != null) {
                    testMessage.setText(messageToSet);
                }
                break;
            }
            case MSG_COMPLETE:
                // Reveals the speed figure and unit, which by now hold the last real-time speed.
                speedDigit.setVisibility(View.VISIBLE);
                speedUnit.setVisibility(View.VISIBLE);
                break;
            case MSG_EXECUTE:
                //Nothing to do
                break;
            default:
                // Unknown codes return false, so the Handler falls back to its own handleMessage.
                result = false;
        }

        return result;
    }

    /**
     * Latest values written by the callbacks and read back in handleMessage; each field is
     * overwritten, never queued.
     */
    private static final class SpeedTestState {
        public float downloadSpeed;
        public float uploadSpeed;
        public float minSpeed;
        public float maxSpeed;
        public int pingLatency;
        public String statusMessage;
        public float realTimeSpeed;
    }
}
