/*
 * Draws the Wi-Fi scan button with its pulsing heartbeat ring, a title and a status message, and
 * changes their look as the scan status changes. setScanStatus is the entry point: it applies
 * enabled or dimmed styling, then, per status, refreshes texts through updateScanMessage and
 * starts or stops the loading animation. The loading flag stops start and stop from repeating. The
 * stop path fades the outer background out and back in around updateConnectBackground, which picks
 * the drawable and alpha from the current status. setNetworkStatus stores a code that both the
 * title and the DEFAULT message depend on.
 */
package com.cmcm.freevpn.wifi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.BubbleSpreadView;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.ui.view.WaveCircleView;
import com.cmcm.freevpn.util.ViewUtils;

public class WifiScanView extends RelativeLayout implements WifiScanContract.WifiScanListener {
    private static final String TAG = WifiScanView.class.getSimpleName();
    protected View connectBgView;
    private VPNLoadingView scanButton = null;
    private TextView messageView = null;
    private View scanButtonRoot = null;
    private ValueAnimator animator;
    /**
     * True between startLoadingAnimation and stopLoadingAnimation; it keeps either one from
     * running twice in a row.
     */
    private boolean loading = false;
    private TextView titleView = null;
    private WifiScanContract.ScanStatus scanStatus;
    protected WaveCircleView heartbeatView;

    /**
     * Last code from setNetworkStatus: 1 selects the security-and-speed intro, and 2, 3 and 5
     * select the speed-only intro.
     */
    private int networkStatus;

    public WifiScanView(Context context) {
        super(context);
        initViews();
    }

    public WifiScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WifiScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setButtonClickListener(OnClickListener listener) {
        this.scanButton.setOnClickListener(listener);
    }

    /**
     * Runs from every constructor: inflates the layout, looks up the children, starts the
     * heartbeat and leaves the button idle; sizes change only on small screens.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_wifi_scan_view, this);
        this.scanButton = (VPNLoadingView) findViewById(R.id.scant_btn_main);
        this.heartbeatView = (WaveCircleView) findViewById(R.id.scan_heartbeat);
        this.connectBgView = (View) findViewById(R.id.connect_btn_main_bg);
        this.messageView = (TextView) findViewById(R.id.scanning_message);
        this.scanButtonRoot = findViewById(R.id.scan_btn_main_root);
        this.titleView = (TextView) findViewById(R.id.scan_title);
        this.heartbeatView.bringToFront();
        this.heartbeatView.start();
        this.scanButton.stop();
        // A failing screen-size check is treated as a normal screen, so the layout's own sizes
        // stay.
        boolean smallScreen = false;
        try {
            smallScreen = ScreenSizeHelper.isSmallScreen();
        } catch (Exception e) {
        }
        float buttonSize = 0.0f;
        float insideSize = 0.0f;
        if (smallScreen) {
            // Radii are doubled into diameters; on normal screens both sizes stay 0, and the block
            // below is skipped.
            buttonSize = BubbleSpreadView.normalRadiusAlt * 2.0f;
            insideSize = BubbleSpreadView.normalRadiusAltInner * 2.0f;
            // Without a unit argument this size is in scaled pixels, the same unit the title uses
            // below.
            this.messageView.setTextSize(10f);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        }

        if (insideSize > 0 && buttonSize > 0) {
            if (scanButtonRoot != null) {
                ViewUtils.setSizePx(scanButtonRoot, buttonSize, buttonSize);
            }

            View profile = findViewById(R.id.scan_profile_inner);

            if (profile != null) {
                ViewUtils.setSizePx(profile, insideSize, insideSize);
            }

            // Half the button size is treated as a radius in dp and converted to pixels before the
            // heartbeat is restarted.
            this.heartbeatView.setStartBubbleRadius(ViewUtils.dpToPx(getContext(), buttonSize / 2.0f));
            this.heartbeatView.stop();
            this.heartbeatView.start();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the whole layout move as one unit in activity transitions on Android 5.0 and
            // later.
            setTransitionGroup(true);
        }
    }

    public static void onScanStart() {

    }

    public static void onScanStop() {

    }

    /**
     * Stops the loading animation, with its background fade, and the heartbeat; resetScanning
     * below does exactly the same.
     */
    public final void stopScanning() {
        stopLoadingAnimation();
        this.heartbeatView.stop();
    }

    public static void onScanCancel() {

    }

    public static void onScanFinish() {

    }

    public final void resetScanning() {
        stopLoadingAnimation();
        this.heartbeatView.stop();
    }

    public void setScanStatus(WifiScanContract.ScanStatus status) {
        // The previous status is kept because CONNECTING behaves differently when it follows
        // SCANFINISHED.
        WifiScanContract.ScanStatus lastState = this.scanStatus;
        this.scanStatus = status;
        if (this.scanStatus == WifiScanContract.ScanStatus.DISABLE) {
            // 128 of 255 leaves the outer background at about half opacity while disabled.
            this.connectBgView.getBackground().setAlpha(128);
            scanButton.setClickable(false);
            this.heartbeatView.stop();
            titleView.setAlpha(0.2F);
            titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else {
            this.connectBgView.getBackground().setAlpha(255);
            scanButton.setClickable(true);
            this.heartbeatView.start();
            titleView.setAlpha(1F);
            titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        if (this.scanStatus == WifiScanContract.ScanStatus.SCANNING) {
            updateScanMessage();
            startLoadingAnimation();
        } else if (this.scanStatus == WifiScanContract.ScanStatus.CONNECTING) {
            updateConnectBackground();
            // Coming from SCANFINISHED, the message and button are left as they were; from any
            // other status the initialising message and the loading animation start.
            if (lastState != WifiScanContract.ScanStatus.SCANFINISHED) {
                updateScanMessage();
                startLoadingAnimation();
            }
        } else if (this.scanStatus == WifiScanContract.ScanStatus.SCANFINISHED) {
            //DO NOTHING
        } else if (this.scanStatus == WifiScanContract.ScanStatus.DOWNLOADSPEEDTESTING) {
            updateScanMessage();
            stopLoadingAnimation();
            updateConnectBackground();
        } else if (this.scanStatus == WifiScanContract.ScanStatus.SCANFAILED) {
            updateScanMessage();
            stopLoadingAnimation();
        } else {
            // Any other status, DEFAULT and DISABLE included, refreshes the message, stops loading
            // and resets the background.
            updateScanMessage();
            stopLoadingAnimation();
            updateConnectBackground();
        }
    }

    /**
     * Only the title changes here; the message picks up the new code the next time
     * updateScanMessage runs, so call this before setScanStatus to get matching texts.
     */
    public void setNetworkStatus(int status) {
        this.networkStatus = status;
        if (this.networkStatus == 3 || this.networkStatus == 2 || this.networkStatus == 5) {
            titleView.setText(R.string.vpn_net_test_speed_test);
        } else {
            titleView.setText(R.string.vpn_net_test_sec_and_speed_test);
        }
    }

    /**
     * Chooses the message text and visibility and the title styling from scanStatus, and for
     * DEFAULT also from networkStatus.
     */
    private void updateScanMessage() {

        if (this.scanStatus == WifiScanContract.ScanStatus.SCANNING) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.vpn_wifi_checking);
            this.titleView.setAlpha(1F);
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else if (this.scanStatus == WifiScanContract.ScanStatus.DOWNLOADSPEEDTESTING) {
            // The message text is left as it was; only the title switches to the high-security
            // color.
            this.messageView.setVisibility(View.VISIBLE);
            this.titleView.setAlpha(1F);
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.wifi_security_level_high));
        } else if (this.scanStatus == WifiScanContract.ScanStatus.SCANFAILED) {
            this.messageView.setVisibility(View.GONE);

            this.titleView.setAlpha(0.2F);
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else if (this.scanStatus == WifiScanContract.ScanStatus.DEFAULT) {
            this.messageView.setVisibility(View.VISIBLE);
            // For example, code 1 shows the security-and-speed intro, 3 shows the speed intro, and
            // 4 hides the message.
            if (this.networkStatus == 1) {
                this.messageView.setText(R.string.vpn_net_test_intro_sec_and_speed);
            } else if (this.networkStatus == 3
                    || this.networkStatus == 2
                    || this.networkStatus == 5) {
                this.messageView.setText(R.string.vpn_net_test_intro_speed);
            } else {
                this.messageView.setVisibility(View.GONE);
            }
            this.titleView.setAlpha(1F);
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else if (this.scanStatus == WifiScanContract.ScanStatus.DISABLE) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.vpn_net_test_intro_sec_and_speed);
            this.titleView.setAlpha(0.2F);
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else if (this.scanStatus == WifiScanContract.ScanStatus.CONNECTING) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.vpn_net_test_init);
            this.titleView.setAlpha(1F);
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else {
            this.messageView.setVisibility(View.GONE);
            this.titleView.setAlpha(1F);
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

    private void startLoadingAnimation() {
        // Returns early while already loading, so repeated SCANNING updates do not restart the
        // button animation.
        if (loading) {
            return;
        }
        loading = true;
        // For SCANNING and CONNECTING this puts in the gray background at alpha 0 before the ring
        // starts.
        updateConnectBackground();
        scanButton.speed = -1;
        scanButton.setArcColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.btn_intro_bg)).whiteRing().fadeRing().start();
    }

    private void stopLoadingAnimation() {
        // Does nothing unless loading, so a stop without an earlier start leaves the background
        // untouched.
        if (loading) {
            loading = false;

            // An earlier fade is cancelled and loses its listeners, so its callbacks cannot
            // overwrite the new fade.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            if (animator != null) {
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }

            // Small screens skip the fade and switch the background at once.
            if (ScreenSizeHelper.isSmallScreen()) {
                updateConnectBackground();
            } else {
                // Runs from 0 to 2 over 2 s: the first half fades the old background out, and the
                // second half fades the new one in.
                animator = ValueAnimator.ofFloat(0.0f, 2.0f);
                animator.setDuration(2000);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        connectBgView.setAlpha(0F);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the fade ends, the drawable and alpha match the current status.
                        updateConnectBackground();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        updateConnectBackground();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();
                        // Example: 0.5 gives the old background alpha 0.5; 1.5 swaps the
                        // background and sets alpha 0.5. The swap must come first because
                        // updateConnectBackground may itself set alpha to 1.
                        if (alpha > 1.0F) {
                            updateConnectBackground();
                            connectBgView.setAlpha(alpha - 1.0F);
                        } else {
                            connectBgView.setAlpha(1.0F - alpha);
                        }
                    }

                });
                animator.start();
            }
            // The button animation stops right away, while the background fade may still be
            // running.
            scanButton.stop();
        }
    }

    /**
     * Maps status to the outer drawable and alpha: green for download testing; gray and opaque for
     * DEFAULT, SCANFAILED and DISABLE; gray and hidden for SCANNING and CONNECTING. Any other
     * status leaves both unchanged.
     */
    public final void updateConnectBackground() {
        if (this.scanStatus == WifiScanContract.ScanStatus.DOWNLOADSPEEDTESTING) {
            this.connectBgView.setAlpha(1F);
            this.connectBgView.setBackgroundResource(R.drawable.connecting_outter_green);
        } else if (this.scanStatus == WifiScanContract.ScanStatus.DEFAULT
                || this.scanStatus == WifiScanContract.ScanStatus.SCANFAILED || this.scanStatus == WifiScanContract.ScanStatus.DISABLE) {
            this.connectBgView.setAlpha(1F);
            this.connectBgView.setBackgroundResource(R.drawable.connect_outter_gray_bg);
        } else if (this.scanStatus == WifiScanContract.ScanStatus.SCANNING) {
            this.connectBgView.setBackgroundResource(R.drawable.connect_outter_gray_bg);
            this.connectBgView.setAlpha(0F);
        } else if (this.scanStatus == WifiScanContract.ScanStatus.CONNECTING) {
            this.connectBgView.setBackgroundResource(R.drawable.connect_outter_gray_bg);
            this.connectBgView.setAlpha(0F);
        }
    }

}
