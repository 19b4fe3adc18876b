/*
 * Starts an automatic VPN connection when a configured app comes to the foreground while the VPN
 * is disconnected, and covers the screen with floating overlay windows until the connection
 * settles. It also shows a once-a-day bypass hint for excluded apps and an interstitial ad when
 * the VPN is already up. onAppForeground builds the overlay and starts ConnectionService; VPN
 * state then arrives through the ConnectionInfoManager listener, is moved to the main thread and
 * handled by handleConnectState. A non-null floatManager marks an active overlay session: nearly
 * every callback returns early without it. Every teardown path goes through scheduleDismiss to
 * dismissConnectViews, which nulls floatManager.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.floating.window.FloatWindowCallback;
import com.floating.window.FloatWindowManager;
import com.floating.window.FloatWindowView;
import com.cmcm.freevpn.ConnectStateUtil;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.AdVisibilityUtil;
import com.cmcm.freevpn.advertise.AutoConnectAdPolicy;
import com.cmcm.freevpn.advertise.InterstitialAdManager;
import com.cmcm.freevpn.notification.ConnectNotificationManager;
import com.cmcm.freevpn.prerequisite.VpnPrerequisiteChecker;
import com.cmcm.freevpn.server.ConnectionConfig;
import com.cmcm.freevpn.server.ServerManager;
import com.cmcm.freevpn.toast.ToastMaker;
import com.cmcm.freevpn.pref.AppPreferences;
import com.cmcm.freevpn.report.item.AdShowReport;
import com.cmcm.freevpn.report.item.AutoConnectSnoozeReport;
import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.util.AdDisplayUtil;
import com.cmcm.freevpn.util.AppInfoUtil;
import com.cmcm.freevpn.util.ScreenUtil;
import com.cmcm.freevpn.vpnservice.listener.ConnectionStateListener;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.taltezo.essential.config.ConfigReader;
import com.taltezo.essential.util.SingletonHolder;
import cm.cmcm.freevpn.vpncommon.VpnCommonConfig;

import io.reactivex.p;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AutoConnectHelper implements FloatWindowCallback, ConnectBubble.ConnectBubbleCallback, AdBackgroundListener.AdBackgroundCallback, ConnectionStateListener {
    private static final String TAG = AutoConnectHelper.class.getSimpleName();

    /**
     * Lazily creates the single instance on the first getInstance call, so the constructor's
     * listener registration happens exactly once.
     */
    private static SingletonHolder<AutoConnectHelper> sInstanceHolder = new SingletonHolder<AutoConnectHelper>() {
        @Override
        protected final AutoConnectHelper create() {
            return new AutoConnectHelper();
        }
    };

    /**
     * Main-looper handler used to move state handling, dismissal and delayed toasts onto the UI
     * thread, which the overlay views require.
     */
    public Handler mainHandler = null;
    /**
     * Owns the overlay windows of the current auto-connect session; null means no session, and
     * onAppForeground only builds a new overlay while it is null.
     */
    private FloatWindowManager floatManager = null;

    private ConnectStatusProgress statusProgress = null;
    private ConnectADBackground adBackground = null;
    private ConnectBubble bubble = null;
    private ConnectBackground connectBackground = null;
    private ConnectStatusBubble statusBubble = null;

    /**
     * Selects the overlay layout: true uses the draggable bubble with a background and status
     * bubble, false uses the full-screen ad background with a hidden progress view.
     */
    private boolean bubbleMode = false;
    /**
     * True while the full-screen ad background is the visible overlay; showAdBackground clears it
     * once the user leaves the ad, after which the home key and connection completion behave
     * differently.
     */
    public boolean adMode = true;
    /**
     * Timestamp of the ad overlay being shown; reportAdEvent measures elapsed milliseconds from
     * it.
     */
    private long adStartTime = 0;
    /**
     * Last phase seen by handleConnectState; comparing against CONNECTING makes the connecting
     * notification appear only on the first non-final state.
     */
    private ConnectType connectType = ConnectType.NONE;
    /**
     * Minimum seconds the ad stays up before the connected message is shown; replaced from cloud
     * config each time an ad overlay is created.
     */
    private long adShowSeconds = 6;

    public static AutoConnectHelper getInstance() {
        return sInstanceHolder.get();
    }

    /**
     * Registers as a connection state listener for the lifetime of the singleton; there is no
     * matching removal, so updates keep arriving whether or not an overlay is showing.
     */
    private AutoConnectHelper() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        ConnectionInfoManager.getInstance().addListener(this);
    }


    /**
     * Decides among three cases, all requiring VpnPrerequisiteChecker.isReady: a bypassed app
     * while connected gets a hint toast, any other app while connected may get an interstitial ad,
     * and with auto-connect on a configured app starts a connection unless the user disconnected
     * too recently.
     */
    public void onAppForeground(String packageName) {
        long userDisconnectTime = AppPreferences.getInstance().getLong("user_disconnect_time", 0L);
        long connectInterval = ConfigReader.getValue(
                "cm_vpn",
                "cloud_auto_connect_interval", 60);
        // Milliseconds since the user last disconnected manually; with no stored value (0) this is
        // the whole epoch time, so the snooze check below never triggers.
        long time = System.currentTimeMillis() - userDisconnectTime;

        if (VpnPrerequisiteChecker.isReady()) {
            int vpnState = ConnectionInfoManager.getInstance().connectState;
            // Bypass applies only when the switch is on, the package is not this app itself, and
            // the package is in the common config's bypass list; such apps never reach the
            // auto-connect branch.
            if (AppPreferences.getInstance().getBoolean("bypass_vpn_switch", false) &&
                    !"com.cmcm.freevpn".equals(packageName) &&
                    ((VpnCommonConfig) VpnCommonConfig.INSTANCE_HOLDER.obtain(null)).getBypassPackages().contains(packageName)) {
                if (7 == vpnState) {
                    long lastTime = AppPreferences.getInstance().getLong("bypass_vpn_hint_" + packageName, 0L);
                    // Stores a per-package timestamp so the hint appears at most once per calendar
                    // day for each bypassed app; 0 means it was never shown.
                    if (0 == lastTime || !DateUtils.isToday(lastTime)) {
                        AppPreferences.getInstance().putLong("bypass_vpn_hint_" + packageName,
                                System.currentTimeMillis());
                        final String toastText = FreeVPNApplication.getInstance().getString(R.string.vpn_bypass_app_toast,
                                AppInfoUtil.getAppName(packageName));
                        // Toasts must be created on the main looper, so off-main callers post the
                        // same work to a fresh main-thread handler.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            ToastMaker.makeText(FreeVPNApplication.getInstance(), toastText, Toast.LENGTH_LONG).show();
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastMaker.makeText(FreeVPNApplication.getInstance(), toastText, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }

            } else if (7 == vpnState) {

                // Interstitials are shown only when the policy allows it for this package; a
                // missing cached ad triggers a load so a later foreground can show it.
                if (AutoConnectAdPolicy.getInstance().shouldShowAd(packageName)) {
                    InterstitialAdManager manager = InterstitialAdManager.getInstance();
                    if (manager.isEnabled() && null != manager.cachedAd) {
                        AdDisplayUtil.recordAdShow();
                        manager.showAd(packageName, false);
                    } else if (manager.isEnabled() && null == manager.cachedAd) {
                        manager.loadAd();
                    }
                }

            } else if (AppPreferences.getInstance().getBoolean("auto_connect_switch", false)) {
                // A connection already in progress means the ad should give way to the progress
                // view; showAdBackground does nothing when no overlay exists.
                if (!ConnectStateUtil.isDisconnected(vpnState)) {
                    showAdBackground();
                } else if (null == floatManager && getConfiguredApps().contains(packageName)) {
                    // Snooze window: with a 60 second interval and a manual disconnect 20 seconds
                    // ago, time is 20000 < 60000 and the toast reports 60 - 20 = 40 seconds left;
                    // no connection is started.
                    if (time < connectInterval * 1000) {
                        // The snooze toast and its report are shown only while this flag is true;
                        // this method clears it after the first showing and never sets it back.
                        if (AppPreferences.getInstance().getBoolean("can_show_auto_connect_interval_notification", true)) {
                            final String toastText = FreeVPNApplication.getInstance().getString(R.string.vpn_toast_ac_snoozed, (int) (connectInterval - time / 1000));
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                ToastMaker.makeText(FreeVPNApplication.getInstance(), toastText, Toast.LENGTH_LONG).show();
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastMaker.makeText(FreeVPNApplication.getInstance(), toastText, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            AppPreferences.getInstance().putBoolean("can_show_auto_connect_interval_notification", false);
                            new AutoConnectSnoozeReport((byte) 3, (byte) 14,
                                    null, null, null, null, (byte) 1, packageName).report();
                        }

                    } else {
                        // Without a current server nothing happens at all: no overlay, no service
                        // start and no receiver.
                        ConnectionConfig config = ServerManager.INSTANCE.getCurrentServer();
                        if (null != config) {
                            floatManager = new FloatWindowManager(FreeVPNApplication.getInstance(), this);

                            if (bubbleMode) {
                                connectBackground = (ConnectBackground) LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(
                                        R.layout.view_connect_background, null);
                                floatManager.addFullScreenView(connectBackground, false, true,
                                        R.id.connect_cancel_view, R.id.connect_hide_view);

                                statusBubble = (ConnectStatusBubble) LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(
                                        R.layout.view_connect_status_bubble, null);
                                floatManager.addFloatView(statusBubble, 0, ScreenUtil.dpToPx(170.0F), true, true);

                                bubble = (ConnectBubble) LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(
                                        R.layout.view_connect_bubble, null);
                                bubble.setConnectBubbleActionCallback(this);
                                // Places the bubble 25dp left of the horizontal screen center at
                                // the top edge.
                                int x = ScreenUtil.getScreenWidth(FreeVPNApplication.getInstance()) / 2 - ScreenUtil.dpToPx(25.0F);
                                floatManager.addFloatView(bubble, x, 0, false, true);

                                statusBubble.showStatus(R.string.vpn_mainpage_connecting);

                            } else {
                                // Reset on every new ad session, because showAdBackground may have
                                // cleared it during the previous one.
                                adMode = true;

                                statusProgress = (ConnectStatusProgress) LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(
                                        R.layout.view_connect_progress, null);
                                // The progress overlay is added first but hidden; showAdBackground
                                // makes it visible when the user dismisses or skips the ad while
                                // still connecting.
                                floatManager.addFloatView(statusProgress, 0, 0, true, false);
                                statusProgress.setVisibility(View.GONE);

                                adBackground = (ConnectADBackground) LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(
                                        R.layout.view_connect_ad_background, null);
                                ConnectADBackground background = adBackground;
                                // Binding must precede the field accesses below, which read view
                                // fields populated by ButterKnife.
                                ButterKnife.bind(background);
                                Drawable appIcon = AppInfoUtil.getAppIcon(packageName);
                                if (appIcon != null) {
                                    background.appIconImageView.setImageDrawable(appIcon);
                                }
                                background.appNameTextView.setText(AppInfoUtil.getAppName(packageName));
                                background.hideTextView.setOnClickListener(background);

                                // Load the ad with a timeout and deliver the result on the main thread
                                long startTime = System.currentTimeMillis();
                                ConnectADView adContainer = background.adContainer;
                                // Each result action gets the same start time taken here, while
                                // the load chain below gets its own separate start time; the
                                // timeout length comes from
                                // ConnectADView.getLoadingTimeoutSeconds.
                                ConnectADBackground$3 adLoadedAction = new ConnectADBackground$3(background, startTime);
                                ConnectADBackground$4 adFailedAction = new ConnectADBackground$4(background, startTime);
                                ConnectADBackground$5 adTimeoutAction = new ConnectADBackground$5(background, startTime);
                                ConnectADBackground$6 adFinishAction = new ConnectADBackground$6(background);
                                long loadStartTime = System.currentTimeMillis();
                                p.a(new ConnectADView$1(adContainer)).b(io.reactivex.e.a_2.b())
                                        .a(ConnectADView.getLoadingTimeoutSeconds(), TimeUnit.SECONDS)
                                        .a(io.reactivex.a.b.a_2.a())
                                        .a(new ConnectADView$2(adContainer, loadStartTime, adFinishAction,
                                                adLoadedAction, adTimeoutAction, adFailedAction));

                                // The callback routes the ad background's dismiss, skip and cancel
                                // events back to onAdDismissed, onAdSkipped and
                                // onConnectCancelled.
                                adBackground.setConnectAdBackgroundCallback(this);
                                adBackground.progressView.start();

                                floatManager.addFullScreenView(adBackground, true, false, null);
                                new AdShowReport((byte) 1, (short) 0).report();
                                // Reset after the overlay is added so later ad reports measure
                                // from the moment the ad overlay appeared.
                                adStartTime = System.currentTimeMillis();
                                adShowSeconds = ConfigReader.getValue(
                                        "cm_vpn",
                                        "ad_auto_connect_ad_show_time", 6);
                            }

                            // Starts the connection to the current server for both layouts; from
                            // here on progress arrives through onVpnStateUpdate.
                            Intent it = ConnectionService.createConnectIntent(FreeVPNApplication.getInstance(),
                                    config.address,
                                    0, 1, 14, config.getPort(), config.getRegion(),
                                    config.name, (byte) 1, packageName);
                            FreeVPNApplication.getInstance().startService(it);

                            try {
                                Context context = FreeVPNApplication.getInstance().getApplicationContext();
                                IntentFilter intentFilter = new IntentFilter();
                                // Maximum priority asks for the close-system-dialogs broadcast
                                // ahead of other receivers; a registration failure is ignored and
                                // the connection still proceeds without home key handling.
                                intentFilter.setPriority(Integer.MAX_VALUE);
                                intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                                context.registerReceiver(homeKeyReceiver, intentFilter);

                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels a still-pending connection when the user presses Home while the ad overlay is
     * showing; dismissConnectViews unregisters it.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    final String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason)) {
                        // Only in ad mode: once the user has moved to the progress view, pressing
                        // Home leaves the connection running.
                        if (adMode) {
                            reportAdEvent((byte) 14);
                            cancelPendingConnect();
                        }
                    }
                }
            }
        }
    };

    /**
     * Touch down and up only forward highlight state to the bubble-mode background; they do
     * nothing in ad mode.
     */
    @Override
    public void onBubbleTouchDown(View touchBubble) {
        if (floatManager != null) {
            if (bubbleMode) {
                connectBackground.setTouchState(touchBubble, true);
            }
        }
    }

    @Override
    public void onBubbleTouchUp(View touchBubble) {
        if (floatManager != null) {
            if (bubbleMode) {
                connectBackground.setTouchState(touchBubble, false);
            }
        }
    }

    /**
     * Dropping the bubble on a target locks dismissal, optionally cancels the connection, then
     * fades the bubble and background out; the lock stops state-driven dismissals from removing
     * views mid-fade.
     */
    @Override
    public void onBubbleDrop(View dragView, View receiverView) {
        if (floatManager != null) {
            if (null != receiverView) {
                int viewId = receiverView.getId();
                if (bubbleMode) {
                    if (dragView == bubble) {
                        floatManager.dismissLocked = true;
                        if (viewId == R.id.connect_cancel_view) {
                            Intent it = ConnectionService.createActionIntent(FreeVPNApplication.getInstance(), 23);
                            FreeVPNApplication.getInstance().startService(it);
                        }

                        // A running fade is left alone, so repeated drops neither restart the
                        // animation nor create a second animator.
                        if (null == fadeAnimator) {
                            bubble.setMoveable(false);
                            fadeAnimator = new BubbleFadeAnimator(this);
                            fadeAnimator.animator.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * A long press sends the bubble to the screen edge, moving quickly when the VPN is already at
     * state 7.
     */
    @Override
    public void onBubbleLongPress(View longPressBubble) {
        if (floatManager != null) {
            if (bubbleMode) {
                if (longPressBubble == bubble) {
                    int state = ConnectionInfoManager.getInstance().connectState;
                    bubble.setQuickMoveToWall(7 == state);
                    bubble.moveToWall();
                }
            }
        }
    }

    /**
     * Non-null only while a bubble fade runs; the animator clears it when finished.
     */
    private BubbleFadeAnimator fadeAnimator;

    /**
     * Tears down the whole overlay session unless a bubble fade holds the lock, removing each
     * window from the WindowManager, dropping the float manager's receiver and context, and
     * nulling all view references so later callbacks return early.
     */
    private void dismissConnectViews() {
        if (floatManager != null && !(floatManager.dismissLocked)) {
            FloatWindowManager manager = floatManager;
            // Always takes the first element and removes it, so the loop runs once per original
            // view even as the list shrinks; removal errors are swallowed so one failed view does
            // not stop the rest.
            for (int size = manager.views.size(); size > 0; size--) {
                FloatWindowView view = manager.views.get(0);
                if (!manager.destroyed) {
                    try {
                        manager.windowManager.removeView(view);
                    } catch (Exception e) {
                    }
                    if (manager.views.contains(view)) {
                        manager.views.remove(view);
                    }
                }
            }
            // Clears anything the loop could not remove, for example when the manager was already
            // destroyed and the loop body skipped removal.
            manager.views.clear();
            if (manager.rootView != null) {
                try {
                    manager.windowManager.removeView(manager.rootView);
                } catch (Exception e) {
                }
            }
            try {
                manager.context.unregisterReceiver(manager.receiver);
            } catch (Exception e) {
            }
            manager.windowManager = null;
            manager.windowParams = null;
            manager.context = null;
            manager.destroyed = true;
            // From here floatManager is null, which ends the session for every guarded callback
            // and lets the next onAppForeground build a new overlay.
            floatManager = null;

            try {
                FreeVPNApplication.getInstance().getApplicationContext().unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
            }

            statusProgress = null;
            bubble = null;
            statusBubble = null;
            connectBackground = null;

            adBackground.setConnectAdBackgroundCallback(null);
            adBackground = null;

            // Notification cleanup runs after the views are gone, using whatever state the VPN
            // reports now.
            updateNotification();

            reportAdEvent((byte) 10);
        }
    }

    /**
     * Runs the dismissal immediately on the main thread, otherwise posts it there, because window
     * removal must happen on the UI thread.
     */
    private void scheduleDismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissConnectViews();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissConnectViews();
                }
            });
        }
    }

    /**
     * Listener callbacks may arrive on any thread; this hop guarantees handleConnectState and the
     * view updates inside it run on the main looper.
     */
    public void onConnectStateChanged(final int state) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleConnectState(state);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleConnectState(state);
                }
            });
        }
    }

    /**
     * Reports the action code with milliseconds since adStartTime, narrowed to a short.
     */
    private void reportAdEvent(byte action) {
        short duration = (short) (System.currentTimeMillis() - adStartTime);
        new AdShowReport(action, duration).report();
    }

    /**
     * Maps the VPN state to overlay behavior: state 7 is handled as connected and updates or
     * finishes the overlay, a disconnected state dismisses it, and any other state counts as
     * connecting and shows the auto-connect notification once.
     */
    private void handleConnectState(int state) {
        if (floatManager != null) {
            if (7 == state) {
                connectType = ConnectType.CONNECTED;
                if (bubbleMode) {
                    // Set bubble to green
                    IconFontTextView bubbleIcon = (IconFontTextView) bubble.
                            findViewById(R.id.connect_bubble_bg);
                    bubbleIcon.setBackgroundColorResource(R.color.inchworm);

                    // When the full background is up, the status bubble switches from its black
                    // text to green connected text, any pending 5001 message is replaced by one
                    // due in one second, and the cancel area collapses.
                    if (View.VISIBLE == connectBackground.getVisibility()) {
                        statusBubble.handler.removeMessages(5001);
                        TextView blackTextView = statusBubble.getBlackTextView();
                        if (blackTextView != null) {
                            blackTextView.setVisibility(View.GONE);
                        }
                        TextView greenTextView = statusBubble.getGreenTextView();
                        if (greenTextView != null) {
                            greenTextView.setText(R.string.vpn_wifi_item_vpn_subtitle_connected);
                            greenTextView.setVisibility(View.VISIBLE);
                        }
                        statusBubble.handler.sendEmptyMessageDelayed(5001, 1000L);

                        // Collapse the cancel area of the background
                        ConnectBackground background = connectBackground;
                        View cancelView = background.findViewById(R.id.connect_cancel_view);
                        if (cancelView != null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelView.getLayoutParams();
                            // Animates a value from 100 to 0 over 500ms after a 100ms delay; the
                            // listeners shrink the cancel view and handle the end, and disabling
                            // the background first blocks interaction during the collapse.
                            ValueAnimator collapseAnimator = ValueAnimator.ofInt(100, 0);
                            collapseAnimator.setStartDelay(100L);
                            collapseAnimator.setDuration(500L);
                            collapseAnimator.addUpdateListener(new ConnectBackground.CollapseUpdateListener(background, layoutParams, cancelView));
                            collapseAnimator.addListener(new ConnectBackground.CollapseEndListener(background, cancelView));
                            background.setEnabled(false);
                            collapseAnimator.start();
                        }

                    } else {
                        statusBubble.showStatus(R.string.vpn_wifi_item_vpn_subtitle_connected);
                        bubble.showConnected();
                    }

                } else {
                    ProgressView progressView = statusProgress.getProgressView();
                    if (progressView != null) {
                        progressView.stop();
                    }
                    statusProgress.setVisibility(View.GONE);

                    // The ad must stay up for adShowSeconds: with 6 seconds and an ad shown 2
                    // seconds ago, duration is 2000 and the connected message is posted after 6000
                    // - 2000 = 4000ms; a display time of -1 or an elapsed time of at least 6
                    // seconds shows it at once.
                    if (adMode) {
                        long adDisplayTime = adBackground.getAdDisplayTime();
                        long duration = System.currentTimeMillis() - adDisplayTime;
                        if (duration < adShowSeconds * 1000 && -1 != adDisplayTime) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showConnectedToast();
                                }
                            }, adShowSeconds * 1000 - duration);

                        } else {
                            showConnectedToast();
                        }

                    } else {
                        // Outside ad mode the progress view alone was showing, so the overlay is
                        // removed directly on connecting.
                        scheduleDismiss();
                    }

                }

                updateNotification();

            } else if (ConnectStateUtil.isDisconnected(state)) {
                connectType = ConnectType.IDLE;
                scheduleDismiss();

            } else {
                // Shown only on the first transition into connecting, so later intermediate states
                // do not re-post notification 1005.
                if (connectType != ConnectType.CONNECTING) {
                    ConnectNotificationManager.ConnectNotification notification = new ConnectNotificationManager.ConnectNotification();
                    notification.autoConnect = true;
                    notification.connectState = state;
                    notification.server = ServerManager.INSTANCE.getCurrentServer();
                    ConnectNotificationManager.getInstance().show(notification, 1005);
                }
                connectType = ConnectType.CONNECTING;
            }
        }
    }

    /**
     * Re-syncs a bubble that appears after the connection already finished, so it shows connected
     * instead of stale progress.
     */
    @Override
    public void onBubbleShown(ConnectBubble bubble) {
        if (floatManager != null) {
            if (this.bubble == bubble) {
                if (bubbleMode) {
                    int state = ConnectionInfoManager.getInstance().connectState;
                    if (7 == state) {
                        bubble.showConnected();
                    }
                }
            }
        }
    }

    /**
     * Hiding the bubble ends the session: the drop lock is released first, otherwise
     * dismissConnectViews would refuse to run.
     */
    @Override
    public void onBubbleHidden(ConnectBubble bubble) {
        if (floatManager != null) {
            if (this.bubble == bubble) {
                if (bubbleMode) {
                    floatManager.dismissLocked = false;
                    scheduleDismiss();
                }
            }
        }
    }

    /**
     * Auto-connect counts as enabled only with the switch on, at least one configured app and
     * prerequisites ready.
     */
    public static boolean isAutoConnectEnabled() {
        return AppPreferences.getInstance().getBoolean("auto_connect_switch", false)
                && hasConfiguredApps()
                && VpnPrerequisiteChecker.isReady();
    }

    /**
     * Treats a blank or whitespace-only stored app list as having no apps, without parsing it.
     */
    public static boolean hasConfiguredApps() {
        return !AppPreferences.getInstance().getAutoConnectApps().trim().isEmpty();
    }

    /**
     * Returns a new, possibly empty list each call; a blank stored value skips parsing entirely.
     */
    public static ArrayList<String> getConfiguredApps() {
        ArrayList<String> packageNameList = new ArrayList<>();
        String jsonString = AppPreferences.getInstance().getAutoConnectApps().trim();
        if (!jsonString.isEmpty()) {
            packageNameList.addAll(AppInfoUtil.parsePackageNames(jsonString));
        }
        return packageNameList;
    }

    /**
     * Writes the connected text into the ad background unless the user closed it, then after one
     * second rechecks state 7 and an active session before stopping the progress, dismissing the
     * overlay and toasting, since the connection may have dropped during the wait.
     */
    private void showConnectedToast() {
        if (7 == ConnectionInfoManager.getInstance().connectState) {
            if (null != floatManager) {
                ConnectADBackground background = adBackground;
                if (!background.closed) {
                    ConnectionConfig config = ServerManager.INSTANCE.getCurrentServer();
                    // Names the server in the message when the current server has a non-empty
                    // name, otherwise falls back to a generic connected text.
                    if (config != null && !TextUtils.isEmpty(config.name)) {
                        background.statusTextView.setText(background.getContext().getString(R.string.vpn_ec_noti_connected_server, config.name));
                    } else {
                        background.statusTextView.setText(background.getContext().getString(R.string.vpn_ec_toast_connected));
                    }
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (7 == ConnectionInfoManager.getInstance().connectState) {
                            if (null != floatManager) {
                                adBackground.progressView.stop();
                                scheduleDismiss();

                                ToastMaker.makeText(FreeVPNApplication.getInstance(), FreeVPNApplication.getInstance().getString(R.string.vpn_ec_toast_connected), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, 1000);


            }
        }
    }

    /**
     * Phases tracked by handleConnectState; NONE is only the initial value before any state
     * arrives.
     */
    enum ConnectType {
        CONNECTED,
        CONNECTING,
        IDLE,
        NONE
    }

    /**
     * Dismissing or skipping the ad is reported under its own code, then the overlay either closes
     * or switches to the progress view depending on the current state.
     */
    @Override
    public void onAdDismissed() {
        if (floatManager != null) {
            reportAdEvent((byte) 12);
            showAdBackground();
        }
    }

    @Override
    public void onAdSkipped() {
        if (floatManager != null) {
            reportAdEvent((byte) 11);
            showAdBackground();
        }
    }

    /**
     * Reports cancellation before cancelPendingConnect runs, so it is reported even when no
     * overlay remains.
     */
    @Override
    public void onConnectCancelled() {
        reportAdEvent((byte) 13);
        cancelPendingConnect();
    }

    /**
     * Sends the stop action only while a connection is still in progress; once connected or
     * disconnected nothing is sent and no toast appears.
     */
    private void cancelPendingConnect() {
        if (floatManager != null) {
            int state = ConnectionInfoManager.getInstance().connectState;
            if (!((7 == state) || ConnectStateUtil.isDisconnected(state))) {
                Intent it = ConnectionService.createActionIntent(FreeVPNApplication.getInstance(), 24);
                FreeVPNApplication.getInstance().startService(it);
                ToastMaker.makeText(FreeVPNApplication.getInstance(), R.string.vpn_toast_ac_cancelled, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts ad visibility tracking on the first arrival at state 7 and stops it on disconnect,
     * then forwards the state to the main-thread handler.
     */
    @Override
    public void onVpnStateUpdate(int state, int extra, String message) {
        if (7 == state && !AdVisibilityUtil.isStarted()) {
            AdVisibilityUtil.start(FreeVPNApplication.getInstance().getApplicationContext());

        } else if (ConnectStateUtil.isDisconnected(state)) {
            AdVisibilityUtil.stop(FreeVPNApplication.getInstance().getApplicationContext());
        }

        onConnectStateChanged(state);
    }

    @Override
    public void onServiceIdle() {

    }

    /**
     * Cancels notification 1005 when connected with connection notifications turned off, or when
     * disconnected with easy connect off; intermediate states leave it in place.
     */
    private static void updateNotification() {
        int state = ConnectionInfoManager.getInstance().connectState;
        if (7 == state) {
            if (!AppPreferences.getInstance().getBoolean("connection_noti_switch", true)) {
                ConnectNotificationManager.getInstance().cancel(1005);
            }

        } else if (ConnectStateUtil.isDisconnected(state)) {
            if (!AppPreferences.getInstance().getBoolean("is_easy_connect_enabled", false)) {
                ConnectNotificationManager.getInstance().cancel(1005);
            }
        }
    }

    /**
     * Leaves the ad view: a finished connection in either direction closes the overlay, while a
     * connection still in progress hides the ad, starts the progress view and clears adMode.
     */
    public void showAdBackground() {
        if (floatManager != null) {
            int state = ConnectionInfoManager.getInstance().connectState;
            if (7 == state) {
                scheduleDismiss();

            } else if (ConnectStateUtil.isDisconnected(state)) {
                scheduleDismiss();

            } else {
                statusProgress.setVisibility(View.VISIBLE);
                ProgressView progressView = statusProgress.getProgressView();
                if (progressView != null) {
                    progressView.start();
                }

                adBackground.setVisibility(View.GONE);
                adBackground.progressView.stop();

                adMode = false;
            }
        }
    }

    /**
     * Fades the bubble and background during the last part of a 700ms animation: values below 500
     * keep full opacity, and from 500 to 700 alpha falls linearly over the 200-unit range.
     */
    private static final class BubbleFadeAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        ValueAnimator animator = null;
        private final int duration = 700;
        private final int minValue = 500;
        private final float range = duration - minValue;
        private AutoConnectHelper helper = null;

        private BubbleFadeAnimator(AutoConnectHelper helper) {
            this.helper = helper;
            animator = ValueAnimator.ofInt(0, duration);
            animator.setDuration(duration);
            animator.addListener(this);
            animator.addUpdateListener(this);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            finishAnimation();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            finishAnimation();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * For example, value 600 gives alpha (700 - 600) / 200 = 0.5, and value 700 gives 0.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (Integer) animation.getAnimatedValue();
            if (value >= minValue) {
                float alpha = (duration - value) / range;
                if (helper.floatManager != null) {
                    helper.bubble.setAlpha(alpha);
                    helper.connectBackground.setAlpha(alpha);
                }
            }
        }

        /**
         * Runs on both end and cancel: it releases the drop lock and hides the bubble, clears the
         * helper's animator reference so a new drop can fade again, and posts the dismissal so it
         * runs after the current animation callback returns.
         */
        private void finishAnimation() {
            animator = null;
            if (helper.floatManager != null) {
                helper.floatManager.dismissLocked = false;
                helper.bubble.setVisibility(View.GONE);
            }
            helper.fadeAnimator = null;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    helper.scheduleDismiss();
                }
            });
        }
    }
}
