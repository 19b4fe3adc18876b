/*
 * Base for an overlay window added straight to the WindowManager, outside any activity. The
 * constructor prepares layout params: centered, wrap-content sized, RGBA_8888 format, hardware
 * accelerated, keeping the screen on and showing over the lock screen. Subclasses assign
 * contentView; show adds it and hide removes it, with showing tracking the result. pendingRecreate
 * makes show remove and re-add a visible view so a newly chosen window type takes effect.
 * WindowManager exceptions are swallowed, so the flags change only when the calls succeed.
 */
package com.cmcm.freevpn.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.SystemCheck;

public class FloatingWindowBase {
    /**
     * Copied from the platform constant in a static block and OR'd into the flags by the
     * constructor.
     */
    public static final int flagHardwareAccelerated;

    static {
        flagHardwareAccelerated = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    protected Context context;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    protected View contentView;
    private Handler handler = new Handler();
    protected boolean showing = false;
    /**
     * When set, the next show replaces the existing window instead of being skipped because
     * showing is true.
     */
    protected boolean pendingRecreate = false;
    private KeyguardManager keyguardManager;

    public FloatingWindowBase(Context context) {
        this.context = context;

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.format = PixelFormat.RGBA_8888;

        // The flag is added only on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutParams.flags |= FloatingWindowBase.flagHardwareAccelerated;
        }
        // keep the screen on and show above the lock screen
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    public final boolean isShowing() {
        return showing;
    }

    /**
     * Acts only while showing with a view attached; contentView is then nulled, so a new view must
     * be assigned before the next show.
     */
    public final void hide() {
        if (showing && windowManager != null && contentView != null) {
            try {
                windowManager.removeView(contentView);
                // If removeView throws, contentView and showing stay as they were, so the window
                // still counts as shown.
                contentView = null;
                showing = false;
            } catch (Exception e) {
                // ignore
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    public void show() {
        // Runs when not yet shown or when a recreate is pending; for example, showing true with
        // pendingRecreate false returns without doing anything.
        if ((!showing || pendingRecreate) && windowManager != null && contentView != null) {
            try {
                if (layoutParams != null) {
                    // Type choice: TYPE_TOAST on devices flagged by ActivityUtils or SystemCheck,
                    // otherwise TYPE_SYSTEM_ERROR while the keyguard restricts input, otherwise
                    // TYPE_SYSTEM_ALERT.
                    if (ActivityUtils.isRiskyDevice() || SystemCheck.isSupported()) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        layoutParams.type =
                                isKeyguardRestricted() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }

                    // The view must come off the window manager first, because adding a view that
                    // is already attached throws.
                    if (pendingRecreate) {
                        windowManager.removeView(contentView);
                        showing = false;
                    }

                    // If addView throws, showing stays false and pendingRecreate stays set, so a
                    // later show tries again.
                    windowManager.addView(contentView, layoutParams);
                    showing = true;
                    pendingRecreate = false;
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns false when no KeyguardManager is available or the query throws, which leads to
     * TYPE_SYSTEM_ALERT.
     */
    private boolean isKeyguardRestricted() {
        boolean kgr = false;
        try {
            if (keyguardManager != null) {
                kgr = keyguardManager.inKeyguardRestrictedInputMode();
            }
        } catch (Exception e) {
            // ignore
        }
        return kgr;
    }
}
