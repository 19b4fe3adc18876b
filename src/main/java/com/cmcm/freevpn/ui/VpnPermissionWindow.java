/*
 * Shows a top-anchored TYPE_TOAST banner that guides the user through the VPN permission prompt.
 * show inflates the layout, offsets the banner by 5% of the display height, wires the close icon,
 * registers a home-key receiver and starts a 30-second timer. The close icon, the home key and the
 * timer all call hideWindow. hideWindow cancels the timer, unregisters the receiver and removes
 * the view. isKeyguardRestricted runs hideWindow and then show.
 */
package com.cmcm.freevpn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.ViewUtils;

public class VpnPermissionWindow extends FloatingWindowBase {
    private static final String TAG = VpnPermissionWindow.class.getSimpleName();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideWindow();
        }
    };
    /**
     * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS whose "reason" extra is "homekey". Any other
     * reason leaves the banner showing.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    // 按下home处理
                    hideWindow();
                }
            }
        }
    };
    private Handler handler = null;

    public VpnPermissionWindow(Context context) {
        super(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Restarts the banner: the view is inflated again, the receiver registered again and the
     * 30-second timer starts over. Exceptions from show are printed, not thrown.
     */
    public final void isKeyguardRestricted() {
        hideWindow();
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void show() {
        try {
            this.contentView = LayoutInflater.from(this.context).inflate(
                    R.layout.window_vpn_perm_guide, null);
        } catch (Throwable t) {
            this.contentView = null;
            t.printStackTrace();
        }

        if (this.contentView != null) {
            double ratio = 0.05;
            int y = 20;
            int height = DisplayUtils.getDisplayHeight(context);
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The banner sits 5% of the display height below the top; for example, a height of
            // 1920 gives y = 96.
            this.layoutParams.y = (int) (height * ratio);
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // FLAG_NOT_TOUCH_MODAL sends touches outside the banner to the windows behind it.
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.layoutParams.gravity = Gravity.TOP;
            final TextView closeIcon = (TextView) contentView.findViewById(R.id.close_icon);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 hideWindow();
                                             }
                                         }
            );
            ViewUtils.expandTouchArea(this.contentView, closeIcon, -y, -y);
            if (ScreenSizeHelper.isSmallScreen()) {
                TextView arrowView = (TextView) contentView.findViewById(R.id.arrow_down);
                arrowView.setVisibility(View.GONE);
            }
        }
        if (this.contentView != null) {
            super.show();
            try {
                // The receiver is registered on the application context, which is also the context
                // hideWindow unregisters from. A registration failure is ignored and only disables
                // home-key hiding.
                Context appContext = FreeVPNApplication.getInstance().getApplicationContext();
                IntentFilter closeFilter = new IntentFilter();
                closeFilter.setPriority(-1000);
                closeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                appContext.registerReceiver(closeReceiver, closeFilter);
            } catch (Exception e) {
            }
            if (this.handler != null) {
                this.handler.postDelayed(this.hideRunnable, 30000);
            }
        }
    }

    /**
     * Safe to call more than once. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, which is caught, and the view is removed only while contentView is
     * set.
     */
    public final void hideWindow() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hideRunnable);
        }
        try {
            Context appContext = FreeVPNApplication.getInstance().getApplicationContext();
            appContext.unregisterReceiver(closeReceiver);
        } catch (Exception e) {
        }
        if (this.contentView != null) {
            super.hide();
            this.contentView = null;
        }
    }
}
