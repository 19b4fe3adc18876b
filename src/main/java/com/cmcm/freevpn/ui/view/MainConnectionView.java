/*
 * A pager page that shows the chosen region and follows the VPN service's state. initViews binds
 * the views; onInit registers on EventBus (sticky) and with VpnStateDispatcher, and onDestroy
 * undoes both and unbinds. Service state changes are posted to the main looper before updateState
 * redraws the page. Clicks and EventBus commands end in connectToRegion or disconnect, which send
 * intents to ConnectionService. startConnect first goes through the system VPN permission screen
 * when needed, and keeps the reason and source until onPageActivityResult resumes the connect.
 */
package com.cmcm.freevpn.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.animation.BubbleWaveAnimator;
import com.cmcm.freevpn.data.CounterState;
import com.cmcm.freevpn.data.Dimension;
import com.cmcm.freevpn.data.FlagHolder;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.KeyValueItem;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.data.Placeholder;
import com.cmcm.freevpn.data.VpnFlags;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.ui.ConnectionInfoResultActivity;
import com.cmcm.freevpn.ui.ProfileRegionListActivity;
import com.cmcm.freevpn.ui.dialog.DialogManager;
import com.cmcm.freevpn.util.CountryIconUrls;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;

import de.greenrobot.event.EventBus;

/**
 * The VPN tab (pager page 0): the chosen region, the connect circle with its animations and the
 * connected / disconnected texts. Connecting and disconnecting go to ConnectionService; its state
 * comes back through VpnStateDispatcher, and the service's task broadcasts through EventBus.
 */
public class MainConnectionView extends BasePage implements StatusListener {
    /**
     * Request codes this page starts activities with; onPageActivityResult claims the results for
     * both.
     */
    public static final int REQUEST_REGION = 1001;
    public static final int REQUEST_VPN_PERMISSION = 1002;

    TextView connect_profile;
    TextView connect_profile_sub;
    TextView start_profile;
    View mSelectProfileMain;
    View mBottomArea;
    View mTopArea;
    ViewGroup mMiddleArea;
    View mBottomPadding;
    View mMainMiddleOuterCircle;
    VPNLoadingView mConnectOutterMain;
    View mConnectOutterMainBg;
    VPNLoadingView mConnectOutterMainRetry;
    View mIconPointSymTop;
    View mConnectInnerMain;
    BubbleSpreadView mBubbleSpread;
    TextView mConnectSecondInfo;
    View mLoadingMain;
    VPNLoadingView mLoadingCircle;
    View mHideAllUiView;
    View mHintMain;
    View mHintMainClose;
    WaveCircleView mHeartBeatView1;
    TextView mProfileCost;
    ImageView mProfileIcon;
    TextView mProfileIconFont;
    TextView mImageShieldOut;
    TextView mImageShieldCheck;
    TextView mTextConnected;
    TextView mTextTapToDisconnect;
    View mViewVirtualIPDivider;
    TextView mTextVirtualIP;
    TextView mTextDisconnected;
    Button mBtnTapToDisconnect;
    View mImgDisconnectInMainCircle;
    ConnectingInfoLayout mConnectingInfoLayout;
    View mConnectingInfoContainerLayout;
    MainConnectionBottomGuideView mGuideViewLayout;
    TextView mConnectingInfoIdleText;

    /** Last state from the service (VpnStateNames); -2 until the service is bound. */
    public int connectionState = -2;
    /** Set when the user asked to disconnect, so the next final state opens no retry. */
    public boolean stopRequested;
    /** The region shown and connected to. */
    public ServerInfo region;

    /**
     * Given to the constructor; when true, onInit disconnects a connection already recorded as
     * CONNECTED.
     */
    private final boolean disconnectRequested;
    private final BubbleWaveAnimator animator = new BubbleWaveAnimator();
    private final DialogManager dialogManager = new DialogManager();
    /**
     * Main-looper handler, so service callbacks change views only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Unbinder unbinder;
    /**
     * Reason and source of a connect waiting for the VPN permission; a pendingReason of -1 means
     * none is waiting.
     */
    private int pendingReason = -1;
    private int pendingSource;

    public MainConnectionView(Context context, boolean disconnectRequested) {
        super(context);
        this.disconnectRequested = disconnectRequested;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_main_connection;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
        // Binds the fields above to this page's inflated views; the Unbinder is released in
        // onDestroy.
        unbinder = ButterKnife.bind(this, this);
        mHintMain.setVisibility(GONE);
    }

    @Override
    public void onInit() {
        // The check keeps a second onInit from registering twice. registerSticky hands over any
        // stored sticky CounterState or VpnFlags at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        VpnStateDispatcher.getInstance().addListener(this);
        // Reads the state recorded so far; a state the dispatcher reports from now on arrives
        // later through the handler, so this check does not see it.
        if (disconnectRequested && VpnStateNames.CONNECTED == connectionState) {
            disconnect();
        }
    }

    @Override
    public void onRefresh() {
        show();
        // Loads the saved region only when none is set, so a region picked or passed in earlier
        // stays.
        if (region == null) {
            region = RegionManager.instance.loadSavedProfile();
        }
        updateRegion();
        updateState(VpnStateDispatcher.getState());
    }

    @Override
    public void onDataUpdated() {
        // Before inflation the views are not bound, so the update waits for onRefresh.
        if (inflated) {
            updateRegion();
        }
    }

    @Override
    public void onStateRefresh() {
        if (inflated) {
            updateState(VpnStateDispatcher.getState());
        }
    }

    @Override
    public void onDestroy() {
        VpnStateDispatcher.getInstance().removeListener(this);
        // Unregistering comes before unbinding, so no event or state callback reaches views that
        // are being released.
        EventBus.getDefault().unregister(this);
        dialogManager.dismissCurrentDialog();
        stopAnimations();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // With inflated cleared, a later onDataUpdated, onStateRefresh or updateState leaves the
        // views alone.
        inflated = false;
    }

    /** Every bound click of the page; the binding debounces them. */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_profile || id == R.id.start_profile_main || id == R.id.bottom_info) {
            // The region list cannot open while a connect or disconnect is in progress; a final
            // state or CONNECTED allows it.
            if (activity != null && !isBusy(connectionState)) {
                activity.startActivityForResult(new Intent(activity, ProfileRegionListActivity.class), REQUEST_REGION);
            }
        } else if (id == R.id.connect_profile_inner) {
            // In a final state the circle connects with reason 6 and source 1; in any other state,
            // connecting included, it disconnects.
            if (VpnStateNames.isFinalState(connectionState)) {
                connectToRegion(6, 1);
            } else {
                disconnect();
            }
        } else if (id == R.id.btn_tap_to_disconnect) {
            disconnect();
        } else if (id == R.id.hint_main || id == R.id.hint_main_close) {
            mHintMain.setVisibility(GONE);
        }
    }

    /**
     * Asks ConnectionService to connect to regionId; first asks for the VPN permission when it is
     * missing (the connection then starts from onActivityResult).
     */
    public void startConnect(int connectReason, int connectSource, String regionId, String countryCode) {
        // A blank or unknown regionId keeps the current region, and with no region at all nothing
        // happens; countryCode is not read.
        ServerInfo target = TextUtils.isEmpty(regionId) ? null : RegionManager.instance.getProfile(regionId);
        if (target != null) {
            region = target;
        }
        if (region == null) {
            return;
        }
        updateRegion();
        Intent prepare = null;
        // VpnService.prepare returns an Intent while the user has still to grant VPN access and
        // null once it is granted; an exception is treated like null.
        try {
            prepare = VpnService.prepare(getContext());
        } catch (Exception ignored) {
        }
        // Without an activity the permission screen cannot be started, so the connect goes ahead
        // at once.
        if (prepare != null && activity != null) {
            pendingReason = connectReason;
            pendingSource = connectSource;
            activity.startActivityForResult(prepare, REQUEST_VPN_PERMISSION);
            return;
        }
        // Clears the stop flag and shows CONNECTING right away, before the service reports
        // anything.
        stopRequested = false;
        updateState(VpnStateNames.CONNECTING);
        // The intent carries the region name, the current plan, reason, source, and the region's
        // priority group and cost.
        getContext().startService(ConnectionService.connectIntent(getContext(), region.name,
                AccountPlanManager.getInstance().getCurrentPlan(), connectReason, connectSource,
                region.getPriorityGroup(), region.getCost()));
    }

    /**
     * Picks a region in this order: the current one, then the saved one, then the best one, and
     * keeps it in region. startConnect looks up its name again and keeps the same region when the
     * lookup fails.
     */
    private void connectToRegion(int connectReason, int connectSource) {
        if (region == null) {
            region = RegionManager.instance.loadSavedProfile();
        }
        if (region == null) {
            region = RegionManager.instance.getBestProfile();
        }
        if (region != null) {
            startConnect(connectReason, connectSource, region.name, region.code);
        }
    }

    public void disconnect() {
        // Set before the intent is sent, so the final state that follows shows Connect rather than
        // Retry.
        stopRequested = true;
        getContext().startService(ConnectionService.disconnectIntent(getContext(), 6));
    }

    @Override
    public boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes return true even when the result was cancelled, so the host treats
        // them as handled.
        if (requestCode == REQUEST_REGION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A picked region becomes current, is saved, and is connected to at once with
                // source 2.
                ServerInfo picked = RegionManager.instance.getProfile(data.getStringExtra("profile_id"));
                if (picked != null) {
                    region = picked;
                    RegionManager.instance.saveProfile(picked);
                    startConnect(6, 2, picked.name, picked.code);
                }
            }
            return true;
        } else if (requestCode == REQUEST_VPN_PERMISSION) {
            // pendingReason is cleared before the connect, so a repeated result cannot connect
            // twice; a denied result leaves both pending values as they are.
            if (resultCode == Activity.RESULT_OK && pendingReason >= 0) {
                int reason = pendingReason;
                pendingReason = -1;
                connectToRegion(reason, pendingSource);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStateChanged(final int state, int subState, String message) {
        // Listener calls may come from another thread; posting keeps the view changes on the main
        // thread and in the order they arrived.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateState(state);
            }
        });
    }

    @Override
    public void onSessionEnded() {
    }

    /**
     * Busy means neither a final state nor CONNECTED, as while CONNECTING.
     */
    private static boolean isBusy(int state) {
        return !VpnStateNames.isFinalState(state) && state != VpnStateNames.CONNECTED;
    }

    /** Shows the region's name, flag and point cost. */
    void updateRegion() {
        if (!inflated || region == null) {
            return;
        }
        start_profile.setText(region.address);
        int cost = region.getCost();
        // A cost of zero or less shows the free label and hides the point symbol; for example, a
        // cost of 3 shows "3" with the symbol.
        mProfileCost.setText(cost > 0 ? String.valueOf(cost) : getContext().getString(R.string.vpn_location_free));
        mIconPointSymTop.setVisibility(cost > 0 ? VISIBLE : GONE);
        String url = CountryIconUrls.getCountryIconUrl(region.country, region.code);
        // With no icon URL the bundled default flag is shown; otherwise Glide loads the image into
        // the view asynchronously.
        if (TextUtils.isEmpty(url)) {
            mProfileIcon.setImageResource(R.drawable.a016_country_default_icon);
        } else {
            Glide.with(getContext()).load(url).into(mProfileIcon);
        }
    }

    /** Puts the page into the look of the given service state. */
    void updateState(int state) {
        // The state is recorded even before inflation, so a later redraw and the retry choice
        // below can use it.
        int previous = connectionState;
        connectionState = state;
        if (!inflated) {
            return;
        }
        boolean connected = state == VpnStateNames.CONNECTED;
        boolean busy = isBusy(state);
        mTextConnected.setVisibility(connected ? VISIBLE : GONE);
        mTextTapToDisconnect.setVisibility(connected ? VISIBLE : GONE);
        mBtnTapToDisconnect.setVisibility(connected ? VISIBLE : GONE);
        mImageShieldCheck.setVisibility(connected ? VISIBLE : GONE);
        mImgDisconnectInMainCircle.setVisibility(connected ? VISIBLE : GONE);
        mTextDisconnected.setVisibility(!connected && !busy ? VISIBLE : GONE);
        mConnectingInfoContainerLayout.setVisibility(busy ? VISIBLE : GONE);
        mConnectingInfoIdleText.setVisibility(!connected && !busy ? VISIBLE : GONE);
        // The virtual IP and its divider show only while connected and only when a non-empty IP is
        // saved.
        String ip = connected ? PrefHelper.getInstance().getVpnServerVirtualIp() : null;
        mTextVirtualIP.setText(ip);
        mTextVirtualIP.setVisibility(TextUtils.isEmpty(ip) ? GONE : VISIBLE);
        mViewVirtualIPDivider.setVisibility(TextUtils.isEmpty(ip) ? GONE : VISIBLE);
        // Example for the idle branch: previous CONNECTING, new state final and stopRequested
        // false gives Retry; had disconnect() set stopRequested, it gives Connect.
        if (connected) {
            connect_profile.setText(R.string.vpn_mainpage_button_tap_disconnect);
            mConnectSecondInfo.setText(region != null ? getContext().getString(R.string.vpn_ec_noti_connected_server, region.address) : null);
        } else if (busy) {
            connect_profile.setText(R.string.vpn_mainpage_connecting);
            mConnectSecondInfo.setText(region != null ? region.address : null);
        } else {
            // A connection attempt that ended without the user stopping it offers a retry.
            connect_profile.setText(isBusy(previous) && !stopRequested
                    ? R.string.vpn_mainpage_button_retry : R.string.vpn_mainpage_button_connect);
            mConnectSecondInfo.setText(region != null ? getContext().getString(R.string.vpn_ec_noti_tap_to_connect, region.address) : null);
        }
        connect_profile_sub.setText(region != null ? region.address : null);
        // While busy the loading circle shows and spins and the bubble and wave stop; when
        // connected the bubble and wave start; when idle every animation stops.
        if (busy) {
            mLoadingCircle.setVisibility(VISIBLE);
            mLoadingCircle.start();
            BubbleWaveAnimator.hideBubble(mBubbleSpread);
            animator.unscheduleWave(mHeartBeatView1);
        } else {
            mLoadingCircle.stop();
            mLoadingCircle.setVisibility(GONE);
            if (connected) {
                animator.showBubble(mBubbleSpread);
                animator.scheduleWave(mHeartBeatView1);
            } else {
                stopAnimations();
            }
        }
    }

    /**
     * The null check on mLoadingCircle lets this run from onDestroy even when the views were never
     * bound; the other two calls receive their fields as they are.
     */
    private void stopAnimations() {
        BubbleWaveAnimator.hideBubble(mBubbleSpread);
        animator.unscheduleWave(mHeartBeatView1);
        if (mLoadingCircle != null) {
            mLoadingCircle.stop();
        }
    }

    /** The region list was loaded or reloaded (main activity). */
    public void onEventMainThread(FlagHolder holder) {
        // After a reload the saved region wins, and the current one stays when none is saved.
        ServerInfo saved = RegionManager.instance.loadSavedProfile();
        if (saved != null) {
            region = saved;
        }
        updateRegion();
    }

    /**
     * A connect or reconnect request: from a notification or shortcut entry (sticky, active = connect),
     * from the settings after a protocol change (ready), or the service's abnormal-disconnect command
     * (a bare CounterState), which shows the connection-drop dialog.
     */
    public void onEventMainThread(CounterState state) {
        // Removing the sticky copy first keeps it from being delivered again at the next
        // registration.
        EventBus.getDefault().removeStickyEvent(state);
        // The branches are tried in order, so a ready event reconnects even when active is also
        // set; the drop dialog needs an activity to show on.
        if (state.index == 0 && !state.active) {
            if (activity != null) {
                dialogManager.showConnectionDropDialog(activity);
            }
        } else if (state.ready) {
            // Ready disconnects a live or pending connection first and then connects again with
            // source 1; startConnect clears the stopRequested that disconnect set.
            if (!VpnStateNames.isFinalState(connectionState)) {
                disconnect();
            }
            connectToRegion(6, 1);
        } else if (state.active && VpnStateNames.isFinalState(connectionState)) {
            // A positive total is used as the connect source, otherwise source 1; outside a final
            // state the request is dropped.
            connectToRegion(6, state.total > 0 ? state.total : 1);
        }
    }

    /** A notification's disconnect entry (sticky; enabled = disconnect asked). */
    public void onEventMainThread(VpnFlags flags) {
        // Only an enabled flag disconnects, and only while the state is not final.
        EventBus.getDefault().removeStickyEvent(flags);
        if (flags.enabled && !VpnStateNames.isFinalState(connectionState)) {
            disconnect();
        }
    }

    /** Reconnect chosen in the connection-drop dialog. */
    public void onEventMainThread(Placeholder reconnect) {
        connectToRegion(6, 1);
    }

    /** Service commands 1 and 2: connected; command 2 also tells the points the region cost. */
    public void onEventMainThread(Dimension connection) {
        // Only command 2 with a positive height changes the cost label; command 1 changes nothing
        // here.
        if (connection.width == 2 && connection.height > 0) {
            mProfileCost.setText(String.valueOf(connection.height));
        }
    }

    /** Service command 6: the points the server took for this connection. */
    public void onEventMainThread(KeyValueItem discount) {
        // The amount is shown only when its key is the current region's name and the amount is
        // positive.
        if (region != null && TextUtils.equals(region.name, discount.key) && discount.value > 0) {
            mProfileCost.setText(String.valueOf(discount.value));
        }
    }

    /** Service command 5: a session started or ended; an ended one opens the result page. */
    public void onEventMainThread(NetworkStats stats) {
        // Only an ended session (DISCONNECTED) opens the result page, with the stats passed as
        // JSON under CONNECTION_INFO_EVENT.
        if (stats != null && stats.state == VpnStateNames.DISCONNECTED && activity != null) {
            Intent intent = new Intent(activity, ConnectionInfoResultActivity.class);
            intent.putExtra("CONNECTION_INFO_EVENT", JsonUtils.toJson(stats));
            activity.startActivity(intent);
        }
    }
}
