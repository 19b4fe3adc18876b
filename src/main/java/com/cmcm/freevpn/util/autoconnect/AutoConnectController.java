/*
 * Runs auto-connect when an app from the user's saved list comes to the front. It starts a VPN
 * connect through ConnectionService and covers the app with a floating overlay. The overlay shows
 * an ad card, swaps it for a progress bar if the user dismisses the card, and shows a connected
 * message before it is torn down. One lazily created instance listens to ConnectionInfoManager;
 * state changes are moved to the main thread and sent through updateBubbleState, which picks the
 * stage from the current state. The overlay field marks a live session: showAdOverlay sets it,
 * hideBubble clears it, and the overlay callbacks return early while it is null.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.advertise.ConnectedAdRequestHelper;
import com.cmcm.freevpn.advertise.ConnectedInterstitialAd;
import com.cmcm.freevpn.extensions.ContextKtKt;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.AutoConnectCoverEvent;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.util.PackageUtils;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.util.LazyValue;
import com.floating.window.FloatView;
import com.floating.window.FloatViewListener;
import com.floating.window.FloatWindowManager;

import java.util.ArrayList;

import butterknife.ButterKnife;

/**
 * Acts as the window listener, the bubble callback, the ad-card callback and the connection status
 * listener at once, so every overlay event and state change lands on this one instance.
 */
public class AutoConnectController implements FloatViewListener, ConnectBubble.ConnectBubbleCallback,
    AdEvents.AdEventListener, StatusListener {

  /**
   * Values for the connectState field. updateBubbleState assigns CONNECTED, DISCONNECTED and AD;
   * INITIAL is only the starting value.
   */
  private static final class ConnectState {
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_AD = 3;
    public static final int STATE_INITIAL = 4;

    protected ConnectState() {
    }
  }

  /**
   * Fades the bubble and background after a bubble click. The bubble stays at full opacity for the
   * first 500 units and fades over the last 200. When the animation ends or is cancelled, finish
   * releases the window's busy flag so the overlay can be torn down.
   */
  private static final class BubbleFadeAnimator implements Animator.AnimatorListener,
      ValueAnimator.AnimatorUpdateListener {

    ValueAnimator animator = null;
    private AutoConnectController controller = null;

    private BubbleFadeAnimator(AutoConnectController controller) {
      this.controller = controller;
      // The value runs from 0 to 700 over 700 ms. No interpolator is set, so the platform default
      // easing decides how the value moves over time.
      animator = ValueAnimator.ofInt(0, 700);
      animator.setDuration(700);
      animator.addListener(this);
      animator.addUpdateListener(this);
    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
      finish();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
      finish();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
      int fraction = (Integer) animation.getAnimatedValue();
      // Fade out during the last 200 units of the animation
      if (fraction >= 500) {
        // Worked example: value 600 gives (700 - 600) / 200 = 0.5; value 500 gives 1.0; value 700
        // gives 0.
        float alpha = (700 - fraction) * 1F / 200L;
        // Once hideBubble has nulled overlay, later frames leave the views alone.
        if (controller.overlay != null) {
          controller.bubble.setAlpha(alpha);
          controller.background.setAlpha(alpha);
        }
      }
    }

    /**
     * Runs for both a normal end and a cancel, so the busy flag is cleared either way. Clearing
     * fadeAnimator lets a later click start a new fade.
     */
    private void finish() {
      animator = null;
      if (controller.overlay != null) {
        // hideBubble does nothing while busy is true, so the flag must be false before the posted
        // hide runs.
        controller.overlay.busy = false;
        controller.bubble.setVisibility(View.GONE);
      }
      controller.fadeAnimator = null;

      // The hide is posted even when this already runs on the main thread, so it runs after the
      // current animator callback returns.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          controller.hideBubbleOnMainThread();
        }
      });
    }
  }

  private static final String LOG_TAG = AutoConnectController.class.getSimpleName();
  /**
   * The controller is built on the first getInstance call, and that is when it registers as a
   * status listener.
   */
  private static LazyValue<AutoConnectController> INSTANCE = new LazyValue<AutoConnectController>() {
    @Override
    protected final AutoConnectController create() {
      return new AutoConnectController();
    }
  };
  /**
   * Main-looper handler that carries toasts, delayed connected status and state updates coming
   * from other threads.
   */
  public Handler mainHandler = null;
  /**
   * Non-null only while an auto-connect overlay session is live: created in showAdOverlay and
   * nulled at the end of hideBubble. onAppForeground starts no new session while it is set.
   */
  private FloatWindowManager overlay = null;
  private ConnectStatusProgress statusProgress = null;
  private ConnectADBackground adBackground = null;
  private ConnectBubble bubble = null;
  private ConnectBackground background = null;
  private ConnectStatusBubble statusBubble = null;
  /**
   * Must be true for the bubble, view and fade callbacks below to act; while it is false they
   * return without effect.
   */
  private boolean bubbleVisible = false;
  /**
   * True while the ad card is the visible stage. It is set in showAdOverlay and cleared in
   * showConnecting. It decides whether the home key cancels the connect and whether a connected
   * state waits for the ad.
   */
  public boolean adPending = true;
  /**
   * Start of the current overlay session in epoch ms; reportEvent measures each event's cost from
   * here.
   */
  private long connectStartTime = 0;
  private int connectState = ConnectState.STATE_INITIAL;
  /**
   * Minimum number of seconds the ad stays up once connected, refreshed from cloud config for each
   * overlay (default 6).
   */
  private long adWaitSeconds = 6;
  /**
   * Non-null while a fade runs; onBubbleClick starts a fade only when this is null, so repeated
   * clicks do not stack fades.
   */
  private BubbleFadeAnimator fadeAnimator = null;

  /**
   * Registering with ConnectionInfoManager is how state changes reach onStateChanged(int, int,
   * String).
   */
  private AutoConnectController() {
    mainHandler = new Handler(Looper.getMainLooper());
    ConnectionInfoManager.getInstance().addListener(this);
  }

  public static AutoConnectController getInstance() {
    return INSTANCE.get();
  }

  /**
   * Stamps now as the user-disconnect time and re-arms the snooze toast. onAppForeground then
   * skips auto-connect until the cloud interval (default 60 s) has passed since this stamp.
   */
  public static void resetAutoConnectTimer() {
    PrefHelper.getInstance().getLong("user_disconnect_time", 0);
    int intervalSeconds = CloudConfigReader.getInt("cm_vpn", "cloud_auto_connect_interval", 60);

    long stamp = System.currentTimeMillis();
    // A user disconnect starts a new snooze, whose toast may show once.
    PrefHelper.getInstance().putLong("user_disconnect_time", stamp);
    PrefHelper.getInstance().putBoolean("can_show_auto_connect_interval_notification", true);
  }

  /**
   * A Wi-Fi network came up: the app in front gets its auto-connect check again.
   */
  public static void onWifiConnected() {
    String packageName = com.cmcm.freevpn.service.ForegroundAppMonitor.getForegroundPackage();
    // Needs auto-connect enabled and a known foreground package; with a null package nothing is
    // posted.
    if (isEnabled() && packageName != null) {
      getInstance().mainHandler.post(new AppForegroundTask(getInstance(), packageName));
    }
  }

  /**
   * An app came to the foreground: a hint for a bypassed app, an interstitial when connected, or an
   * auto-connect with its overlay for an app in the saved list.
   */
  public final void onAppForeground(String packageName) {
    Context app = FreeVPNApplication.getInstance();
    // With no disconnect recorded the stored time is 0, so time becomes the current epoch ms and
    // is always past the snooze interval.
    long userDisconnectTime = PrefHelper.getInstance().getLong("user_disconnect_time", 0L);
    long connectInterval = CloudConfigReader.getInt("cm_vpn", "cloud_auto_connect_interval", 60);
    long time = System.currentTimeMillis() - userDisconnectTime;
    // Without VPN permission nothing happens, not even the bypass hint.
    if (!ContextKtKt.isVpnPrepared(app)) {
      return;
    }
    int vpnState = ConnectionInfoManager.getInstance().state;
    // Bypassed apps take priority over the other branches; this app's own package never gets the
    // hint.
    if (PrefHelper.getInstance().isBypassVpnSwitch(false) && !"com.cmcm.freevpn".equals(packageName)
        && PackageUtils.splitToSet(PrefHelper.getInstance().getByPassVpnList()).contains(packageName)) {
      long lastTime = PrefHelper.getInstance().getLong("bypass_vpn_hint_" + packageName, 0L);
      // At most one hint per package a day, and only while connected.
      if (7 == vpnState && (0 == lastTime || !DateUtils.isToday(lastTime))) {
        PrefHelper.getInstance().putLong("bypass_vpn_hint_" + packageName, System.currentTimeMillis());
        showToast(app.getString(R.string.vpn_bypass_app_toast, PackageUtils.getAppLabel(packageName)));
      }
    } else if (7 == vpnState) {
      if (getEnabledApps().contains(packageName)) {
        ConnectedInterstitialAd.getInstance().showInterstitialAd();
      }
    } else if (PrefHelper.getInstance().isAutoConnectSwitchOn()) {
      // A connect is already under way; showConnecting only acts if an overlay session exists.
      if (!VpnStateNames.isFinalState(vpnState)) {
        showConnecting();
      } else if (overlay == null && getEnabledApps().contains(packageName)) {
        // Example: interval 60, user disconnected 45 s ago, so time = 45000 < 60000 and the
        // connect is snoozed.
        if (time < connectInterval * 1000) {
          // Snoozed after a user disconnect: the toast shows once per snooze.
          if (PrefHelper.getInstance().getBoolean("can_show_auto_connect_interval_notification", true)) {
            // Integer division of the elapsed ms: time 45500 gives 45, so the toast shows 60 - 45
            // = 15 seconds left.
            showToast(app.getString(R.string.vpn_toast_ac_snoozed, (int) (connectInterval - time / 1000)));
            PrefHelper.getInstance().putBoolean("can_show_auto_connect_interval_notification", false);
          }
        } else {
          // Without a saved server profile the app comes to the front with no connect and no
          // overlay.
          ServerInfo server = RegionManager.INSTANCE.loadSavedProfile();
          if (server != null) {
            // The overlay is set up before the connect starts, so the state callbacks from this
            // connect find overlay non-null.
            showAdOverlay(app, packageName);
            Intent it = ConnectionService.connectIntent(app, server.name, 0, 1, 14, server.getPriorityGroup(), server.getCost());
            it.putExtra("scene", (byte) 1);
            // The intent carries the foreground package under "app" and a byte under "scene".
            it.putExtra("app", packageName);
            app.startService(it);
            try {
              // homeKeyReceiver listens for the close-system-dialogs broadcast; registering on the
              // application context keeps it until hideBubble unregisters it. A failed
              // registration is swallowed, so the connect still goes ahead.
              IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
              filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
              app.getApplicationContext().registerReceiver(homeKeyReceiver, filter);
            } catch (Exception ignored) {
            }
          }
        }
      }
    }
  }

  /** The ad card over the app, with the hidden progress bar below it; the connect runs meanwhile. */
  private void showAdOverlay(Context app, String packageName) {
    // Passing this as the listener routes the window's view shown and hidden events to onViewShown
    // and onViewHidden.
    overlay = new FloatWindowManager(app, this);
    adPending = true;
    statusProgress = (ConnectStatusProgress) LayoutInflater.from(app).inflate(R.layout.view_connect_progress, null);
    // The progress view is added now but hidden; showConnecting makes it visible when the ad card
    // is dismissed.
    overlay.addFloatView(statusProgress, 0, 0, true, false);
    statusProgress.setVisibility(View.GONE);
    adBackground = (ConnectADBackground) LayoutInflater.from(app).inflate(R.layout.view_connect_ad_background, null);
    // Binding fills the card's view fields, which the following lines use, so it must come first.
    ButterKnife.bind(adBackground);
    Drawable appIcon = PackageUtils.getAppIcon(packageName);
    // Without an icon, the image view keeps whatever the layout gives it.
    if (appIcon != null) {
      adBackground.appIconImageView.setImageDrawable(appIcon);
    }
    adBackground.appNameTextView.setText(PackageUtils.getAppLabel(packageName));
    adBackground.hideTextView.setOnClickListener(adBackground);
    // The card reports through this controller's AdEventListener methods; hideBubble sets the
    // callback back to null.
    adBackground.setConnectAdBackgroundCallback(this);
    adBackground.progressView.start();
    overlay.addFullScreenView(adBackground, true, false);
    // Resets the base time for reportEvent, so event costs are measured from the moment this
    // overlay appears.
    connectStartTime = System.currentTimeMillis();
    adWaitSeconds = CloudConfigReader.getInt("cm_vpn", "ad_auto_connect_ad_show_time", 6);
    // Event type 1 marks the overlay being shown; teardown reports 10, dismiss 12, skip 13 and
    // home key 14.
    reportEvent((byte) 1);
  }

  /**
   * Posting lets callers on any thread show the toast on the main thread.
   */
  private void showToast(final String text) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        ToastCompat.makeText(FreeVPNApplication.getInstance(), text, Toast.LENGTH_LONG).show();
      }
    });
  }

  @Override
  public final void onViewShown(View view) {
    // Forwards to the background only while a session is live and the bubble is visible; true
    // marks the view as shown.
    if (this.overlay != null && bubbleVisible) {
      background.updateButtonTextColor(view, true);
    }
  }

  @Override
  public final void onViewHidden(View view) {
    if (this.overlay != null && bubbleVisible) {
      background.updateButtonTextColor(view, false);
    }
  }

  @Override
  public final void onBubbleClick(View bubble, View view) {
    // The click is handled only for this controller's own bubble during a live, visible session.
    boolean showMode = overlay != null && view != null && bubbleVisible;
    if (showMode) {
      final int viewId = view.getId();
      if (bubble == this.bubble) {
        // Setting busy makes hideBubble hold off until the fade finishes and clears the flag.
        this.overlay.busy = true;
        if (viewId == R.id.connect_cancel_view) {
          // The cancel view also disconnects, with reason code 23; any click on the bubble then
          // fades it.
          Intent intent = ConnectionService.disconnectIntent(FreeVPNApplication.getInstance(), 23);
          FreeVPNApplication.getInstance().startService(intent);
        }
        if (fadeAnimator == null) {
          // The bubble is locked in place so dragging cannot fight the fade.
          this.bubble.setMoveable(false);
          fadeAnimator = new BubbleFadeAnimator(this);
          fadeAnimator.animator.start();
        }
      }
    }
  }

  @Override
  public final void onBubbleDragEnd(View bubble) {
    boolean showMode = overlay != null && bubbleVisible;
    if (showMode) {
      if (bubble == this.bubble) {
        int connState = ConnectionInfoManager.getInstance().state;
        // When connected, the bubble snaps quickly to the screen edge; otherwise it moves at the
        // normal pace. moveToTarget applies the choice.
        this.bubble.setQuickMoveToWall(7 == connState);
        this.bubble.moveToTarget();
      }
    }
  }

  private void hideBubbleOnMainThread() {
    // Runs inline on the main thread; from any other thread the teardown is posted there.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      hideBubble();
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          hideBubble();
        }
      });
    }
  }

  private void hideBubble() {
    // A busy window, for example during a fade, is left alone; finish and onFadeEnd clear busy and
    // call back here.
    if (overlay != null && !overlay.busy) {
      // Tear down the floating window and all its views
      FloatWindowManager manager = overlay;
      // Loops the starting count of times but always takes index 0; each pass removes the head, so
      // the next view moves to the front. With three views, passes remove them in list order.
      for (int size = manager.views.size(); size > 0; size--) {
        FloatView floatView = manager.views.get(0);
        if (!manager.destroyed) {
          try {
            manager.windowManager.removeView(floatView);
          } catch (Exception ignored) {
          }
          // The view is removed from the list only if it is still there.
          if (manager.views.contains(floatView)) {
            manager.views.remove(floatView);
          }
        }
      }
      // Clearing makes sure the list ends empty even when destroyed was already set and the loop
      // removed nothing.
      manager.views.clear();
      if (manager.contentView != null) {
        try {
          manager.windowManager.removeView(manager.contentView);
        } catch (Exception ignored) {
        }
      }
      try {
        // The platform throws if the receiver was never registered; the exception is swallowed so
        // teardown carries on.
        manager.context.unregisterReceiver(manager.receiver);
      } catch (Exception ignored) {
      }
      manager.windowManager = null;
      manager.windowParams = null;
      manager.context = null;
      // With its fields nulled and destroyed set, the manager is not reused; nulling overlay ends
      // the session, so the next foreground event may start a new one.
      manager.destroyed = true;
      overlay = null;

      try {
        // Registration in onAppForeground can have failed, so an unregister error is ignored.
        FreeVPNApplication.getInstance().getApplicationContext().unregisterReceiver(homeKeyReceiver);
      } catch (Exception ignored) {
      }
      statusProgress = null;
      bubble = null;
      statusBubble = null;
      background = null;
      // The card's callback is cleared before the reference is dropped, so the card no longer
      // reaches onAdDismissed or onAdSkipped.
      adBackground.setConnectAdBackgroundCallback(null);
      adBackground = null;
      // The notification is updated after teardown, and event 10 logs how long the overlay lived.
      updateNotificationState();
      reportEvent((byte) 10);
    }
  }

  public final void onStateChanged(final int state) {
    // State callbacks may arrive on any thread; updateBubbleState touches views, so it always runs
    // on the main thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      updateBubbleState(state);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          updateBubbleState(state);
        }
      });
    }
  }

  private void reportEvent(byte type) {
    // Elapsed ms since the overlay appeared, cast to short, which keeps the low 16 bits: 1500
    // stays 1500, while 40000 becomes 40000 - 65536 = -25536.
    short cost = (short) (System.currentTimeMillis() - connectStartTime);

    new AutoConnectCoverEvent(type, cost).send();
  }

  /**
   * Picks the overlay stage from the state. State 7, which this class treats as connected, shows
   * the connected UI; a final state tears the overlay down; any other state counts as a connect in
   * progress.
   */
  private void updateBubbleState(int conn) {
    if (overlay != null) {
      if (conn == 7) {
        connectState = ConnectState.STATE_CONNECTED;
        if (bubbleVisible) {
          ((IconFontTextView) bubble.findViewById(R.id.connect_bubble_bg)).setBackgroundColorResource(R.color.inchworm);

          // With the background showing, the status bubble switches to the green connected text
          // and the cancel button shrinks away; otherwise the black text shows and the bubble
          // fades out.
          if (background.getVisibility() == View.VISIBLE) {
            ConnectStatusBubble status = statusBubble;
            // Any pending 5001 message is removed before a new one is sent, so only one is ever
            // queued.
            status.handler.removeMessages(5001);
            TextView blackTextView = status.getBlackTextView();
            if (blackTextView != null) {
              blackTextView.setVisibility(View.GONE);
            }
            TextView greenTextView = status.getGreenTextView();
            if (greenTextView != null) {
              greenTextView.setText(R.string.vpn_wifi_item_vpn_subtitle_connected);
              greenTextView.setVisibility(View.VISIBLE);
            }
            status.handler.sendEmptyMessageDelayed(5001, 1000);

            // Shrink the cancel button away
            ConnectBackground bg = background;
            final View cancelView = bg.findViewById(R.id.connect_cancel_view);
            if (cancelView != null) {
              final LinearLayout.LayoutParams layoutParams =
                  (LinearLayout.LayoutParams) cancelView.getLayoutParams();
              // The weight goes from 1.0 to 0.0 after a 100 ms delay over 500 ms; for example,
              // value 40 gives weight 0.4. When it ends, the view is removed from layout.
              ValueAnimator animator = ValueAnimator.ofInt(100, 0);
              animator.setStartDelay(100);
              animator.setDuration(500);
              animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                  layoutParams.weight = (Integer) animation.getAnimatedValue() / 100F;
                  cancelView.setLayoutParams(layoutParams);
                }
              });
              animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  cancelView.setVisibility(View.GONE);
                }
              });
              // The background is disabled before the shrink starts, so it takes no input while
              // the cancel button collapses.
              bg.setEnabled(false);
              animator.start();
            }
          } else {
            ConnectStatusBubble status = statusBubble;
            status.handler.removeMessages(5000);
            TextView blackTextView = status.getBlackTextView();
            if (blackTextView != null) {
              blackTextView.setText(R.string.vpn_wifi_item_vpn_subtitle_connected);
              blackTextView.setVisibility(View.VISIBLE);
            }
            TextView greenTextView = status.getGreenTextView();
            if (greenTextView != null) {
              greenTextView.setVisibility(View.GONE);
            }
            status.handler.sendEmptyMessageDelayed(5000, 1000);

            // onFadeEnd is called when the fade completes, and it tears down the overlay.
            bubble.startFadeOut();
          }

        } else {
          // Ad path: the progress bar is stopped and hidden once connected.
          ProgressView pv = statusProgress.getProgressView();
          if (pv != null) {
            pv.stopAnimation();
          }
          statusProgress.setVisibility(View.GONE);
          if (adPending) {
            // Keep the ad on screen for at least adWaitSeconds
            long displayTime = adBackground.getAdDisplayTime();
            long now = System.currentTimeMillis();
            long delta = now - displayTime;
            // Example: adWaitSeconds 6, ad shown 2500 ms ago, so 2500 < 6000 and the status is
            // posted 6000 - 2500 = 3500 ms later. A display time of -1 skips the wait.
            if (delta < adWaitSeconds * 1000 && displayTime != -1) {
              mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  showConnectedStatus();
                }
              }, adWaitSeconds * 1000 - delta);
            } else {
              showConnectedStatus();
            }
          } else {
            // The user already left the ad for the progress view, so the overlay is removed right
            // away.
            hideBubbleOnMainThread();
          }
        }
        updateNotificationState();
      } else if (VpnStateNames.isFinalState(conn)) {
        // A final state ends the session. connectState is set to STATE_AD, and hideBubble removes
        // the overlay unless the window is busy.
        connectState = ConnectState.STATE_AD;
        hideBubbleOnMainThread();
      } else {
        // The progress notification (id 1005) is built only on entering the in-progress phase;
        // repeated in-progress states do not rebuild it.
        if (connectState != ConnectState.STATE_DISCONNECTED) {
          NotificationHelper.NotificationParams params = new NotificationHelper.NotificationParams();
          params.enabled = true;
          params.connectionState = conn;
          params.server = RegionManager.INSTANCE.loadSavedProfile();

          NotificationHelper.getInstance().buildAndNotify(params, 1005);
        }
        connectState = ConnectState.STATE_DISCONNECTED;
      }
    }
  }

  @Override
  public final void onMoveEnd(ConnectBubble bubble) {
    // After a move ends while connected, the bubble fades, and onFadeEnd then removes it.
    boolean showMode = overlay != null && this.bubble == bubble && bubbleVisible;
    if (showMode) {
      int connState = ConnectionInfoManager.getInstance().state;
      if (7 == connState) {
        bubble.startFadeOut();
      }
    }
  }

  @Override
  public final void onFadeEnd(ConnectBubble bubble) {
    boolean showMode = overlay != null && this.bubble == bubble && bubbleVisible;
    if (showMode) {
      // busy must be cleared first, or the following hide would do nothing.
      overlay.busy = false;
      hideBubbleOnMainThread();
    }
  }

  public static boolean isEnabled() {
    // All three must hold: the switch is on, the list is not blank, and VPN permission has been
    // granted.
    return PrefHelper.getInstance().isAutoConnectSwitchOn() && hasEnabledApps()
        && ContextKtKt.isVpnPrepared(FreeVPNApplication.getInstance());
  }

  public static boolean hasEnabledApps() {
    String apps = PrefHelper.getInstance().getAutoConnEnabledList();
    // A whitespace-only list counts as no enabled apps.
    apps = apps.trim();
    return !apps.isEmpty();
  }

  /**
   * Returns a new list on each call; when the stored list is blank or only whitespace, the list is
   * empty.
   */
  public static ArrayList<String> getEnabledApps() {
    ArrayList<String> list = new ArrayList<String>();
    String apps = PrefHelper.getInstance().getAutoConnEnabledList();
    apps = apps.trim();
    if (!apps.isEmpty()) {
      list.addAll(PackageUtils.splitToSet(apps));
    }
    return list;
  }

  private void showConnectedStatus() {
    // Runs only if still connected with a live overlay; the delayed call from updateBubbleState
    // can arrive after either has changed.
    boolean showMode = 7 == ConnectionInfoManager.getInstance().state && overlay != null;
    if (showMode) {
      String serverAddr;
      ConnectADBackground ad = adBackground;
      // A card the user hid gets no status text, but the delayed teardown below still runs.
      if (!ad.isHidden) {
        ServerInfo server = RegionManager.INSTANCE.loadSavedProfile();
        // Shows the server address when the saved profile has one; otherwise a generic connected
        // message.
        if (server != null && !TextUtils.isEmpty(server.address)) {
          serverAddr = server.address;
          ad.statusTextView.setText(ad.getContext().getString(R.string.vpn_ec_noti_connected_server, serverAddr));
        } else {
          ad.statusTextView.setText(ad.getContext().getString(R.string.vpn_ec_toast_connected));
        }
      }

      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Checked again after the one-second pause, since the connection or the overlay may have
          // gone in the meantime.
          boolean showMode = 7 == ConnectionInfoManager.getInstance().state && overlay != null;
          if (showMode) {
            adBackground.progressView.stopAnimation();
            hideBubbleOnMainThread();
            ToastCompat.makeText(FreeVPNApplication.getInstance(),
                FreeVPNApplication.getInstance().getString(R.string.vpn_ec_toast_connected),
                Toast.LENGTH_LONG).show();
          }
        }
      }, 1000);
    }
  }

  @Override
  public final void onAdDismissed() {
    if (overlay != null) {
      // Event 12, then the overlay switches from the ad card to the progress bar.
      reportEvent((byte) 12);
      showConnecting();
    }
  }

  @Override
  public final void onAdSkipped() {
    // Event 13 is reported even without a live overlay; cancelAutoConnect itself needs one.
    reportEvent((byte) 13);
    cancelAutoConnect();
  }

  private void cancelAutoConnect() {
    if (overlay != null) {
      int connState = ConnectionInfoManager.getInstance().state;
      // Disconnects only while a connect is still in progress; when it is already connected or in
      // a final state, nothing happens and no toast shows.
      boolean showMode = !(7 == connState || VpnStateNames.isFinalState(connState));
      if (showMode) {
        // Reason code 24, separate from the 23 sent by the bubble's cancel view.
        Intent intent = ConnectionService.disconnectIntent(FreeVPNApplication.getInstance(), 24);
        FreeVPNApplication.getInstance().startService(intent);
        ToastCompat.makeText(FreeVPNApplication.getInstance(),
            R.string.vpn_toast_ac_cancelled, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public final void onStateChanged(int state, int connectedServer, String supportedServices) {
    // The ad helper hears of a connect once, guarded by its own isConnected flag, and of every
    // final state. The state then goes to the overlay logic.
    if (state == 7
        && !ConnectedAdRequestHelper.isConnected()) {
      ConnectedAdRequestHelper.onConnected(FreeVPNApplication.getInstance().getApplicationContext());

    } else if (VpnStateNames.isFinalState(state)) {
      ConnectedAdRequestHelper.onDisconnected(FreeVPNApplication.getInstance().getApplicationContext());
    }

    onStateChanged(state);
  }

  @Override
  public final void onSessionEnded() {

  }

  /**
   * Notification 1005 is cancelled when connected with the connection notification switch off, or
   * when in a final state with easy connect off; otherwise it is left alone.
   */
  private static void updateNotificationState() {
    int connState = ConnectionInfoManager.getInstance().state;
    if (7 ==
        connState) {
      if (!PrefHelper.getInstance().getBoolean("connection_noti_switch", true)) {
        NotificationHelper.getInstance();
        NotificationHelper.cancelNotification(1005);
      }
    } else if (VpnStateNames.isFinalState(connState)) {
      if (!PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false)) {
        NotificationHelper.getInstance();
        NotificationHelper.cancelNotification(1005);
      }
    }
  }

  // Pressing the home key while the ad is pending cancels the auto connect
  private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Both the action and the "homekey" reason must match; other ways of closing system dialogs
      // are ignored.
      if (intent != null
          && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
          && "homekey".equals(intent.getStringExtra("reason"))) {
        // Once showConnecting has cleared adPending, the home key no longer cancels the connect.
        if (adPending) {
          reportEvent((byte) 14);
          cancelAutoConnect();
        }
      }
    }
  };

  public final void showConnecting() {
    // Connected or final states just tear the overlay down; otherwise the ad card is swapped for
    // the progress bar.
    if (overlay != null) {
      int connState = ConnectionInfoManager.getInstance().state;
      if (7 == connState) {
        hideBubbleOnMainThread();
      } else if (VpnStateNames.isFinalState(connState)) {
        hideBubbleOnMainThread();
      } else {
        statusProgress.setVisibility(View.VISIBLE);
        final ProgressView pv = statusProgress.getProgressView();
        // Checking for a null animator keeps repeat calls from starting a second bar animation;
        // the paint is created only once.
        if (pv != null
            && pv.animator == null) {
          if (pv.paint == null) {
            pv.paint = new Paint();
            pv.paint.setColor(ProgressView.PAINT_COLOR);
            pv.paint.setAntiAlias(true);
          }
          pv.progress = pv.initialProgress;
          // A 0 to 100 sweep every 2 s, linear and repeating until stopAnimation; the listener
          // resizes the bar on each frame.
          pv.animator = ValueAnimator.ofInt(0, 100);
          pv.animator.setDuration(2000);
          pv.animator.setRepeatCount(ValueAnimator.INFINITE);
          pv.animator.setInterpolator(new LinearInterpolator());
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            pv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          } else {
            pv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
          }
          pv.animator.addUpdateListener(new ProgressBarWidthListener(pv));
          pv.animator.start();
        }
        adBackground.setVisibility(View.GONE);
        adBackground.progressView.stopAnimation();
        // Clearing adPending makes a later connected state remove the overlay at once instead of
        // waiting for the ad.
        adPending = false;
      }
    }
  }
}
