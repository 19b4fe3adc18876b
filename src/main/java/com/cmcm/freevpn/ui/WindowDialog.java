/*
 * Dialog that shows a supplied content view. It is either full screen or as wide as the screen
 * minus a marginDp margin on each side. show applies any pending window type, then displays the
 * dialog only for overlay window types or for a live Activity context. Exceptions from Dialog.show
 * and dismiss are dropped.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.freevpn.util.DisplayUtils;

public final class WindowDialog extends Dialog {
    private View contentView = null;
    private Window window = null;
    private boolean cancelableOnTouchOutside = true;
    boolean fullScreen = false;
    int backgroundColor = 0;

    private Context context = null;
    private boolean overlayType = false;
    int marginDp = 30;
    /** A window type recorded by DialogWrapper's setType, applied when the dialog is shown. */
    int pendingWindowType;
    boolean hasPendingWindowType = false;

    public WindowDialog(Context context, int themeResId, View contentView) {
        super(context, themeResId);
        this.contentView = contentView;
        window = getWindow();
        this.context = context;
        this.cancelableOnTouchOutside = true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If fullScreen is set and backgroundColor is 0, ColorDrawable(0) makes the window
        // background fully transparent.
        if (fullScreen || (backgroundColor != 0)) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        setContentView(contentView);
        try {
            if (fullScreen) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                // For example, if dipToPixels(30) returns 90, a 1080-pixel-wide screen gives 1080
                // - 180 = 900 pixels. Height is left to the theme.
                int width = context.getResources().getDisplayMetrics().widthPixels
                        - (DisplayUtils.dipToPixels((float) marginDp) * 2);
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = width;
                    window.setAttributes(params);
                }
            }
        } catch (Exception e) {
        }
        if (!this.cancelableOnTouchOutside) {
            this.setCanceledOnTouchOutside(false);
        }
    }

    public final void setPosition(int gravity, int x, int y) {
        WindowManager.LayoutParams lp =  window.getAttributes();
        lp.x = x;
        lp.y = y;
        lp.gravity = gravity;
        window.setAttributes(lp);
    }

    @Override
    public final void show() {
        if (hasPendingWindowType) {
            // Applied before the check below, so overlayType reflects the pending type.
            setWindowType(pendingWindowType);
        }
        // && binds tighter than ||. An overlay type shows the dialog with any context. Otherwise
        // the context must be an Activity that is not finishing, or the dialog is silently
        // skipped.
        if (overlayType || context != null
                && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            try {
                // Any exception from Dialog.show, such as a window token failure, is dropped and
                // the dialog simply does not appear.
                super.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the window type. For the overlay types
     * TYPE_PHONE, TYPE_SYSTEM_ALERT and TYPE_TOAST the dialog
     * is shown without needing a running activity.
     */
    public final void setWindowType(int type) {
        if(type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                || type == WindowManager.LayoutParams.TYPE_TOAST
                || type == WindowManager.LayoutParams.TYPE_PHONE) {
            overlayType = true;
        } else {
            overlayType = false;
        }
        window.setType(type);
    }
}
