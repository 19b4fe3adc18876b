/*
 * Shows a full-screen TYPE_TOAST overlay with a permission-guide title and an
 * AccessibilityHelperView animation. show inflates the layout, takes the title from guideMode and
 * the animation from guideType, guideVariant and DeviceUtils checks, then starts a 15-second timer
 * on the main-thread handler. The timer and the AccessibilityFrameView close callback both end in
 * isKeyguardRestricted, which cancels the timer, removes the window and stops the animator.
 * screenCheckRunnable lets a caller put off show until the screen is interactive.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.AccessibilityFrameView;
import com.cmcm.freevpn.ui.view.AccessibilityHelperView;
import com.cmcm.freevpn.util.DeviceUtils;

public final class AccessibilityGuideWindow extends FloatingWindowBase {
    /**
     * Posted by show with a 15-second delay, so the guide removes itself if the user never closes
     * it.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            isKeyguardRestricted();
        }
    };
    public int guideType = 1;
    private int guideMode = 0;
    public int pendingState = 0;
    /**
     * Read only when guideType is 3: 1 picks the alternate animation, and any other value picks
     * the standard one.
     */
    public int guideVariant = 2;
    /**
     * Does nothing while the screen is off. Any exception from the check or from show is dropped
     * rather than thrown out of the handler callback.
     */
    public Runnable screenCheckRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                if (isScreenInteractive(context)) {
                    show();
                }
            } catch (Exception e) {
            }
        }
    };
    private AccessibilityHelperView helperView;
    private AccessibilityFrameView.AccessibilityListener frameListener = new AccessibilityFrameView.AccessibilityListener() {
        @Override
        public final void onClose() {
            AccessibilityGuideWindow.this.isKeyguardRestricted();
        }
    };
    public Handler handler = null;

    public AccessibilityGuideWindow() {
        super(FreeVPNApplication.getInstance());
        this.handler = new Handler(Looper.getMainLooper());
    }

    public AccessibilityGuideWindow(int guideType, int guideMode) {
        this();
        this.guideType = guideType;
        setMode(guideMode);
    }

    /**
     * Reduces the input to one of 0, 1, 5, 6, 7 or 8. Listed values are kept and anything else
     * becomes 1, so setMode(3) stores 1. Only mode 8 changes what show displays.
     */
    public final void setMode(int modeChangeValue) {
        if (modeChangeValue == 0) {
            this.guideMode = 0;
        } else if (modeChangeValue == 5) {
            this.guideMode = 5;
        } else if (modeChangeValue == 6) {
            this.guideMode = 6;
        } else if (modeChangeValue == 7) {
            this.guideMode = 7;
        } else if (modeChangeValue == 8) {
            this.guideMode = 8;
        } else {
            this.guideMode = 1;
        }
    }

    @Override
    public final void show() {
        try {
            // The layout is inflated again on every call. If inflation fails, contentView stays
            // null and no listener, timer or window is set up.
            this.contentView = LayoutInflater.from(this.context).inflate(
                    R.layout.al_tutorial_layout_accessibilty_helper, null);
        } catch (Throwable t) {
            this.contentView = null;
            t.printStackTrace();
        }

        if (this.contentView != null) {
            final AccessibilityFrameView frameView = (AccessibilityFrameView) contentView.findViewById(R.id.access_frame_layout);
            frameView.setAccessibilityListener(frameListener);
            helperView = (AccessibilityHelperView) contentView.findViewById(R.id.animView);
            TextView titleTextView = (TextView) contentView.findViewById(R.id.access_title);
            if (this.guideMode == 8) {
                titleTextView.setText(R.string.vpn_usage_perm_guide2);
            } else {
                titleTextView.setText(R.string.vpn_usage_perm_guide);
            }
            // TYPE_TOAST lets the overlay appear above other apps. MATCH_PARENT in both directions
            // together with FLAG_LAYOUT_IN_SCREEN makes it cover the whole screen.
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            this.layoutParams.gravity = Gravity.CENTER;
            // Type 1 uses the alternate animation below Android M. On M and later it uses the
            // standard animation unless the first DeviceUtils check matches. Types other than 1
            // and 3 start an animation only when the second DeviceUtils check matches.
            if (this.guideType == 1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    helperView.startAlternateAnimation();
                } else {
                    if (!DeviceUtils.isHuaweiDevice()) {
                        helperView.startAnimation();
                    } else {
                        helperView.startAlternateAnimation();
                    }
                }
            } else if (this.guideType == 3) {
                if (this.guideVariant == 1) {
                    helperView.startAlternateAnimation();
                } else {
                    helperView.startAnimation();
                }
            } else {
                if (DeviceUtils.isSamsung()) {
                    helperView.startAlternateAnimation();
                }
            }

            this.handler.postDelayed(this.hideRunnable, 15000);
        }

        if (this.contentView != null) {
            super.show();
        }
    }

    /**
     * Removes the pending timeout first, so it will not run after the window is gone. The
     * contentView check turns every call after the first into a no-op. The animator is cancelled
     * only while it is running.
     */
    public final void isKeyguardRestricted() {
        if (handler != null) {
            handler.removeCallbacks(this.hideRunnable);
        }

        if (contentView != null) {
            super.hide();
            contentView = null;
            if (this.helperView != null) {
                AccessibilityHelperView helperView = this.helperView;
                if (helperView.animator != null && helperView.animator.isRunning()) {
                    helperView.animator.cancel();
                }
            }
            this.helperView = null;
        }
    }


    /**
     * Calls isScreenOn below API 20 (KITKAT_WATCH), where isInteractive is not available, and
     * isInteractive from API 20 on. A missing PowerManager counts as not interactive.
     */
    public static boolean isScreenInteractive(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isScreenOn() : powerManager.isInteractive();
        }
    }
}
