/*
 * Tracks one VPN connection at a time and turns the VPN layer's callbacks into numeric states,
 * session records, analytics events, broadcasts, toasts, the foreground notification and automatic
 * reconnects. The VPN layer feeds it through onTraffic (byte counters and speeds), onMessage (raw
 * log lines) and onInfo (state names). onMessage sorts log lines into error codes of 500 and above
 * and passes them to handleErrorRecovery. onInfo maps each state name to a number, handles three
 * transitions (entering CONNECTED, leaving it, and reaching a final state without connecting),
 * then moves state into prevState and tells the listeners. Network changes arrive separately as
 * EventBus StateFlags events. Most members share currentConnection, currentRecord and
 * currentProfile under the instance lock, so setCurrentConnection and setCurrentProfile must run
 * before a connect attempt for its timing, reports and retries to apply to it.
 */
package com.cmcm.freevpn.vpnservice.service;

import app.vpnstate.ConnectionLevelHolder;

import android.app.Notification;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessNameHelper;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.accountplan.quota.QuotaManager;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.data.StateFlags;
import com.cmcm.freevpn.intent.AppReportBuffer;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.notification.PullBackNotification;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.AnalyticsTracker;
import com.cmcm.freevpn.report2.ConnectionBehaviorEvent;
import com.cmcm.freevpn.report2.ConnectionErrorEvent;
import com.cmcm.freevpn.report2.ConnectionStartEvent;
import com.cmcm.freevpn.server.ConnectStats;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.VPNQuickConnectErrorActivity;
import com.cmcm.freevpn.util.CountryIconUrls;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;
import com.cmcm.freevpn.vpnservice.ConnectionCache;
import com.cmcm.freevpn.vpnservice.FailureHook;
import com.cmcm.freevpn.vpnservice.VpnApiWrapper;
import com.cmcm.freevpn.vpnservice.VpnCallbacks;
import com.cmcm.freevpn.vpnservice.VpnConnectionInfo;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;
import com.cmcm.freevpn.wifi.UnknownWifiNotifier;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.util.BackgroundThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Single shared instance that the VPN layer calls through the three callback interfaces. Every
 * public method except onTraffic is synchronized on this object, so the state fields and session
 * references change under one monitor.
 */
public class ConnectionInfoManager implements VpnCallbacks.TrafficListener, VpnCallbacks.MessageListener, VpnCallbacks.InfoListener {

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static ConnectionInfoManager instance = null;
    private static final String TAG = ConnectionInfoManager.class.getSimpleName();
    /**
     * When true, each network change, log line and state name is written to the essential debug
     * log.
     */
    private static boolean DEBUG = true;
    /**
     * When false, onMessage returns right after logging, and onInfo skips the per-session step log
     * and passes an empty key to the listeners.
     */
    private static boolean processLogs = true;

    // =====================================================================================

    long connectTime;
    /**
     * Cumulative counters from the latest onTraffic call; they are copied into the record when the
     * connection leaves state 7.
     */
    long downBytes, upBytes;
    long downSpeed, upSpeed;

    /**
     * currentConnection is the attempt being tracked. currentRecord is non-null only from entry
     * into state 7 until it is left. currentProfile is the last summary passed to
     * setCurrentProfile. service is used without a null check by the reconnect and retry paths, so
     * setConnectionService must have been called first.
     */
    VpnSession currentConnection;
    SessionRecord currentRecord;
    SessionSummary currentProfile;
    ConnectionService service;

    private VpnConnectionInfo currentConnectionInfo;
    /**
     * Supplies the current plan for the auto-reconnect intent sent when the network comes back.
     */
    private QuotaManager accountPlan;


    /**
     * Synchronized on the class, so two threads calling at the same time still end up with one
     * instance.
     */
    public static synchronized ConnectionInfoManager getInstance() {
        if (instance == null) {
            instance = new ConnectionInfoManager();
        }

        return instance;
    }

    /**
     * LiveData.observeForever must be called on the main thread, so the first getInstance call has
     * to happen there. The observer is never removed, and the EventBus registration lets
     * onEventMainThread receive StateFlags events.
     */
    private ConnectionInfoManager() {
        ConnectionLevelHolder.getLevel().observeForever(new Observer() {
            @Override
            public void onChanged(final Object o) {
                final Integer code = (Integer) o;
                new StringBuilder("Update error code ").append(code);
                DebugLog.trace();
                // Codes 594 and above are skipped here; onInfo reads 594 straight from the holder
                // to pick grade 30. Lower codes go to handleErrorRecovery with updateState false,
                // so only values of 500 and up have any effect.
                if (code < 594) {
                    handleErrorRecovery(code, false);
                }
            }
        });
        // networkConnected starts from the live connectivity, so the first StateFlags event counts
        // as a change only if connectivity really flipped.
        context = FreeVPNApplication.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        // Its result gates the whole body of onTraffic.
        featureEnabled = ProcessNameHelper.checkServiceProcess();
        accountPlan = AccountPlanManager.getInstance();
        networkConnected = NetworkUtil.isNetworkConnected(context);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }


    /**
     * Reads from the VPN wrapper rather than from this object's fields, and returns an empty
     * string when no connection info exists.
     */
    public static String getCurrentServerName() {
        VpnConnectionInfo vpnConnectionInfo = VpnApiWrapper.getInstance().getCurrentInfo();
        return vpnConnectionInfo != null ? vpnConnectionInfo.name : "";
    }

    /**
     * -1.0 means no connection info is available; the same sentinel is used by
     * getCurrentServerUploadRate.
     */
    public static double getCurrentServerDownloadRate() {
        VpnConnectionInfo vpnConnectionInfo = VpnApiWrapper.getInstance().getCurrentInfo();
        return vpnConnectionInfo != null ? vpnConnectionInfo.downloadLimit : -1.0;
    }

    public static double getCurrentServerUploadRate() {
        VpnConnectionInfo vpnConnectionInfo = VpnApiWrapper.getInstance().getCurrentInfo();
        return vpnConnectionInfo != null ? vpnConnectionInfo.uploadLimit : -1.0;
    }


    /**
     * Builds a label for the network. For example, type "MOBILE" with extra info "internet" gives
     * "MOBILE_internet", and with no extra info it gives just "MOBILE". It returns null when the
     * info is null or both parts are empty. When the connection leaves state 7, this label is
     * compared with the session's profileName to decide on disconnect reason 11.
     */
    public static String describeNetwork(NetworkInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.getTypeName()) && !TextUtils.isEmpty(info.getExtraInfo())) {
                return info.getTypeName() + "_" + info.getExtraInfo();
            } else if (!TextUtils.isEmpty(info.getTypeName())) {
                return info.getTypeName();
            } else if (!TextUtils.isEmpty(info.getExtraInfo())) {
                return info.getExtraInfo();
            }
        }

        return null;
    }



    // =================================================================================
    // states

    public int state = 0;
    private int prevState = 0;


    // ===========================
    // network state

    Context context;
    private boolean featureEnabled;
    /**
     * The last connectivity reported by StateFlags. It is used to find real online and offline
     * flips, so that repeated events with the same value do nothing.
     */
    volatile boolean networkConnected = false;
    /**
     * When the connected network drops, this holds the time of the drop; 0 means no drop is
     * pending. A reconnect on restore is tried only within reconnectWindow of this time.
     */
    volatile long lastDisconnectTime = 0;
    /**
     * Defaults to 10000 ms and is reloaded from cloud config each time the network comes back.
     */
    long reconnectWindow = 10 * 1000;
    Handler mainHandler;


    // =====================================================================================
    // connection history
    // =====================================================================================

    private static final int MAX_STATE_HISTORY = 50;


    private String lastMessage = "";

    /**
     * Both lists keep the newest entry at index 0. recordByName indexes records by connectionId
     * and loses an entry when its record is trimmed.
     */
    private ArrayList<SessionRecord> connectionRecords = new ArrayList<>();
    private ArrayList<SessionSummary> profiles = new ArrayList<>();
    private HashMap<String, SessionRecord> recordByName = new HashMap<>();
    private ArrayList<VpnSession> connectionHistory = new ArrayList<>();

    // ==============================================================================================
    // state / traffic listeners
    // ==============================================================================================

    volatile long lastEventTime = 0;


    private Vector<StatusListener> listeners = new Vector<>();
    /**
     * True while onInfo runs, and set back to false on every one of its return paths.
     */
    private volatile boolean stateChanging = false;


    /**
     * 100 * 1024 = 102400 bytes per second. Slower samples are left out of the averaged speed, and
     * this value is also the lowest average that fillTrafficStats reports.
     */
    private float threshold = 100 * 1024;
    /**
     * Starts very large so the first positive connecting time replaces it; each smaller time is
     * also saved to preferences.
     */
    private volatile long minConnectSpendTime = 9999999;

    /**
     * Adds a listener once, then replays the current state with an empty key and one traffic
     * callback, so the new listener starts in sync.
     */
    public synchronized void addListener(StatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        if (listener != null) {
            listener.onStateChanged(state, prevState, "");
            listener.onSessionEnded();
        }

    }

    public synchronized void removeListener(StatusListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Only called from onInfo, which already holds the instance lock.
     */
    private void notifyStateListeners(String key) {
        for (StatusListener listener : listeners) {
            listener.onStateChanged(state, prevState, key);
        }
    }

    /**
     * onSessionEnded is used here as the per-sample traffic signal; it is fired on every onTraffic
     * call in the service process.
     */
    private synchronized void notifyTrafficListeners() {
        for (StatusListener listener : listeners) {
            listener.onSessionEnded();
        }
    }

    /**
     * Needed by onInfo's reconnect and retry paths, which call cancelPending and postConnect on
     * it.
     */
    public synchronized void setConnectionService(ConnectionService connectionService) {
        this.service = connectionService;
    }

    private boolean netReady;

    public synchronized void setNetReady(boolean netReady) {
        this.netReady = netReady;
    }

    public synchronized boolean isNetReady() {
        return netReady;
    }

    private boolean reconnecting;

    public synchronized void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public synchronized boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * Gives the remark only while state is 7 (CONNECTED); in every other state it returns an empty
     * string.
     */
    public synchronized String getServerAddress() {
        if (state == 7 && currentRemark != null) {
            return currentRemark;
        }

        return "";
    }

    private String currentRemark;

    /**
     * The server address of the connection being made, which getServerAddress gives once CONNECTED.
     */
    public synchronized void setCurrentRemark(String remark) {
        this.currentRemark = remark;
    }

    /**
     * Also pushes the summary onto the profile history that fillTrafficStats searches.
     */
    public synchronized void setCurrentProfile(SessionSummary currentProfile) {
        this.currentProfile = currentProfile;
        addProfileRecord(currentProfile);
    }

    /**
     * Returns the profile's sessionId, or null when no profile has been set.
     */
    public synchronized String getCurrentProfileName() {
        return this.currentProfile != null ? currentProfile.sessionId : null;
    }

    /**
     * Replaces the tracked attempt. If the old attempt has not reported yet, it is aborted with
     * code 6, which files a status-8 report if it never connected. The old attempt is then paused,
     * and its flag bitmap is dropped so the bitmap is not held.
     */
    public synchronized void setCurrentConnection(final VpnSession conn) {
        if (currentConnection != null) {
            if (!currentConnection.hasReportedError()) {
                abortConnection();
            }

            currentConnection.pauseCurrent();
            currentConnection.regionFlag = null;
        }

        // History keeps the newest attempt first.
        connectionHistory.add(0, conn);

        currentConnection = conn;
        currentConnection.connectStartTime = System.currentTimeMillis();
        // Cloud values limit the attempts (default 6) and set the check window. With the default
        // of 90 s the window is 90 * 1000L = 90000 ms, and the long literal keeps the product in
        // long arithmetic.
        currentConnection.attemptLimit = CloudConfigReader.getInt("cm_vpn", "udp_window_count", 6);
        currentConnection.attemptWindowMs = CloudConfigReader.getInt("cm_vpn", "udp_window_within_check_ts", 90) * 1000L;

        ServerInfo profile = RegionManager.instance.getProfile(conn.regionId);
        if (profile != null) {
            final String iconUrl = CountryIconUrls.getCountryIconUrl(profile.country, profile.code);
            try {
                // The flag is loaded on a background thread and assigned later, so conn.regionFlag
                // can stay null until that task finishes. Any failure to post the task is ignored.
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        conn.regionFlag = FlagIconCache.get(iconUrl);
                    }
                });
            } catch (final Exception ignored) {
            }
        }

        // Clearing the drop time means a later network restore is far outside reconnectWindow and
        // will not auto-reconnect to an earlier drop.
        lastDisconnectTime = 0;

    }

    public synchronized void pauseCurrent() {
        if (currentConnection != null) {
            currentConnection.pauseCurrent();
        }
    }


    /**
     * Only sets the paused flag, whereas pauseCurrent calls the session's own pause logic.
     */
    public synchronized void markCurrentPaused() {
        if (currentConnection != null) {
            currentConnection.paused = true;
        }
    }

    /**
     * Only the first call per attempt counts, because the time is set only while it is still 0 or
     * less.
     */
    public synchronized void markFirstConnectTime() {
        if (currentConnection != null && currentConnection.connectingStartTime <= 0) {
            currentConnection.connectingStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Set once, on the first entry into state 7. Subtracting connectingStartTime gives the
     * connecting time compared against minConnectSpendTime.
     */
    private synchronized void markSecondConnectTime() {
        if (currentConnection != null && currentConnection.connectedTime <= 0) {
            currentConnection.connectedTime = System.currentTimeMillis();
        }
    }


    public synchronized void setConnectionTag(String tag) {
        if (currentConnection != null) {
            currentConnection.tag = tag;
        }
    }


    /**
     * Code 6 is the abort code used whenever a new attempt replaces an unreported one.
     */
    private synchronized void abortConnection() {
        markConnectionError(6);
    }

    /**
     * The error code and aborted flag are always stored. The status-8 report is sent at most once,
     * and only for an attempt that never connected, because markReportedError stops both this path
     * and onInfo's failure path from reporting again.
     */
    public synchronized void markConnectionError(int errorCode) {
        if (currentConnection != null) {
            currentConnection.errorCode = errorCode;
            currentConnection.aborted = true;

            if (!currentConnection.hasReportedError() && !currentConnection.connected) {
                currentConnection.reportStatus((byte) 8, errorCode);
                currentConnection.markReportedError();
            }
        }
    }

    public synchronized VpnSession getCurrentConnection() {
        return currentConnection;
    }

    /**
     * EventBus delivers StateFlags here on the main thread. On Lollipop and later, level 17 makes
     * the event count as the VPN's own network, so the code pauses and returns without touching
     * the reconnect logic or the online flag.
     */
    public synchronized void onEventMainThread(StateFlags stateFlags) {
        boolean isVpn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && stateFlags.level == 17;

        if (DEBUG) {
            DebugLog.logEssential("connlog:net chg online:" + stateFlags.visible + ", is vpn type:" + isVpn);
        }

        // getInstance() returns this same object, so this pauses the current attempt for every
        // event.
        ConnectionInfoManager.getInstance().pauseCurrent();

        if (isVpn) {
            return;
        }

        // Makes a later disconnect of this live session get reason 11, even when the network label
        // still matches.
        if (currentConnection != null && currentConnection.connected && !currentConnection.hasReportedError()) {
            currentConnection.networkChanged = true;
        }

        boolean statusChanged = networkConnected != stateFlags.visible;
        networkConnected = stateFlags.visible;

        // On restore, a reconnect is tried only if the drop was within reconnectWindow and the
        // session has a profile. For example, a drop at T and a restore at T+8000 ms with a 10000
        // ms window qualify, but a restore at T+12000 does not.
        if (networkConnected) {
            if (statusChanged) {
                reconnectWindow = CloudConfigReader.getInt("cm_vpn", "reconnect_duration_after_wifi_resume", 10000);
                if (System.currentTimeMillis() - lastDisconnectTime <= reconnectWindow && currentConnection != null && currentConnection.getProfile() != null) {
                    long curTime = System.currentTimeMillis();

                    int source = 0;
                    int connectionCode = 0;

                    boolean autoReconnect = false;

                    // mainUiOpen is 0 when the main UI has been left. Auto-reconnect needs that,
                    // no pending VPN permission prompt, and a profile active within
                    // reconnect_duration_v2 minutes (default 5, so 300000 ms).
                    int mainUiOpen = PrefHelper.getInstance().isMainUiLeft() ? 0 : 1;
                    boolean needVpnPermission = needsVpnPermission();

                    if (currentProfile != null) {
                        long reconnectDuration = CloudConfigReader.getInt("cm_vpn", "reconnect_duration_v2", 5) * 60L * 1000L;
                        long profileTime = currentProfile.lastActiveStartTime;
                        if (curTime - profileTime <= reconnectDuration && mainUiOpen == 0 && !needVpnPermission) {
                            source = currentProfile.serverType;
                            connectionCode = currentProfile.discountScore;
                            autoReconnect = true;
                        }
                    }

                    if (autoReconnect) {
                        // Starts the service with connect type 4 and the profile's server type and
                        // discount score, marks the session with reconnectType 1, and removes any
                        // pull-back notification.
                        Intent intent = ConnectionService.connectIntent(FreeVPNApplication.getInstance(), currentConnection.regionId, accountPlan.getCurrentPlan(), -1, 4, source, connectionCode);
                        context.startService(intent);
                        currentConnection.reconnectType = 1;
                        PullBackNotification.getInstance().cancelNotification();
                        PullBackNotification.getInstance().dismissNotification();
                    }
                }

                // Cleared for every online flip, so each drop can lead to at most one restore
                // attempt.
                lastDisconnectTime = 0;
            }

            return;
        }

        int oldState = state;

        // The drop time is only recorded for a live session whose errorCode is not 1; errorCode 1
        // is the case onInfo treats as a user-initiated disconnect.
        if (statusChanged && currentConnection != null && currentConnection.connected) {
            if (currentConnection.errorCode != 1)
                lastDisconnectTime = System.currentTimeMillis();
        }

        reportOfflineState();

        if (currentConnection != null) {
            currentConnection.pauseCurrent();
        }

        // An attempt that never connected is reported as status 2 with code 6 when the network
        // goes away, and only once.
        if (currentConnection != null && !currentConnection.hasReportedError() && !currentConnection.connected) {
            currentConnection.reportStatus((byte) 2, 6);
            currentConnection.markReportedError();
        }


        // Runs cleanup for the state that was current before going offline: setup states stop the
        // attempt with reason 23, states 7 and 54 schedule the pull-back notification, and the
        // config is always deleted.
        cleanupForState(oldState);
    }

    /**
     * VpnService.prepare returns null once the app holds VPN permission. An exception also leaves
     * the intent null, so in that case permission counts as already held.
     */
    private boolean needsVpnPermission() {
        Intent vpnPermissionIntent = null;
        try {
            vpnPermissionIntent = VpnService.prepare(context);
        } catch (Exception ignored) {

        }

        return vpnPermissionIntent != null;
    }

    /**
     * Region comes from the session's profile if it has one, else from the session. The error
     * event is sent only if a session exists and the device is still offline at the moment of the
     * check.
     */
    private synchronized void reportOfflineState() {
        String region = "";
        if (currentConnection != null && currentConnection.getProfile() != null) {
            region = currentConnection.getProfile().regionId;
        } else if (currentConnection != null) {
            region = currentConnection.regionId;
        }

        if (currentConnection != null && !NetworkUtil.isNetworkConnected(context)) {
            ConnectionErrorEvent event = new ConnectionErrorEvent((byte) 3, 1, 0, region);
            event.send();
        }
    }


    /**
     * Reason codes go through handleCodeMessage, so any value other than 100 is turned into a
     * state name and runs through onInfo like a normal state change.
     */
    public synchronized void stopWithReason(int reason) {
        handleCodeMessage(reason, "");
    }

    // ==========================================================================================
    // message / info reporting
    // ==========================================================================================

    public synchronized void handleCodeMessage(int code, String originalMsg) {
        // Code 100 means the text is a raw log line; every other code is mapped to a state name by
        // VpnStateNames.describe.
        if (code == 100) {
            onMessage(originalMsg);
        } else {
            onInfo(VpnStateNames.describe(code), originalMsg);
        }
    }

    /**
     * Broadcasts command 6 with the quota and server returned by fetchConfig; send failures are
     * ignored.
     */
    private void sendDiscountBroadcast(int discountQuota, String server) {
        Intent intent = new Intent("VPN_SERVICE_TASK_intl");
        intent.putExtra("COMMAND", 6);
        intent.putExtra("discountQuota", discountQuota);
        intent.putExtra("server", server);
        try {
            context.sendBroadcast(intent);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Formats the attempt count and window into the replay error text, then shows it from the
     * background thread under error code 591.
     */
    private void scheduleReplayNotice(final short attemptCount, final short replayWindow) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                UiNotifier.showErrorWithCode(context, context.getString(R.string.vpn_toast_connection_drop_after_multiple_tries, attemptCount, replayWindow), 591, false);
            }
        });
    }

    /**
     * Each sample is taken as covering 2 seconds. For example, speedIn 409600 gives 204800 per
     * second, which is above the threshold, so it adds 409600 bytes and 2 s. The whole update runs
     * only in the service process.
     */
    @Override
    public final void onTraffic(long receivedBytes, long sentBytes, long speedIn, long speedOut) {
        if (featureEnabled) {
            this.downBytes = receivedBytes;
            this.upBytes = sentBytes;
            this.downSpeed = speedIn;
            this.upSpeed = speedOut;

            // Per-record statistics are kept only while connected with a record. lastActiveTime is
            // the time elapsed since the record started, not a clock time.
            if (this.state == 7 && currentRecord != null) {
                currentRecord.lastActiveTime = System.currentTimeMillis() - currentRecord.startTime;
                // Halving turns the 2-second sample into a per-second rate. The maximum is updated
                // for every sample, while bytes and duration are added only when the rate reaches
                // the threshold.
                currentRecord.maxDownSpeed = (float) Math.max(currentRecord.maxDownSpeed, speedIn / 2.0f);
                if (speedIn / 2.0f >= this.threshold) {
                    currentRecord.lastDownBytes += speedIn;
                    currentRecord.lastDownDuration += 2;
                }

                currentRecord.maxUpSpeed = (float) Math.max(currentRecord.maxUpSpeed, speedOut / 2.0f);
                if (speedOut / 2.0f >= this.threshold) {
                    currentRecord.lastUpBytes += speedOut;
                    currentRecord.lastUpDuration += 2;
                }
            }

            // Listeners are told about each sample in the service process, whatever the state.
            notifyTrafficListeners();
        }


    }

    /**
     * Posts to the main looper, so it can be called from any thread.
     */
    private void showToast(final String message) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastCompat.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Sorts one log line into an error code by substring matching on its lowercase form. The first
     * matching phrase wins, so order matters: "fatal tls error: x" gets 576, not the 577 of the
     * later "tls error:" check. It then logs the result to the session and passes it to
     * handleErrorRecovery.
     */
    @Override
    public final synchronized void onMessage(String msg) {
        if (DEBUG) {
            DebugLog.logEssential("newLog:" + msg);
        }

        if (!processLogs) {
            return;
        }

        boolean isError = false;
        boolean isLogInfo = false;
        int errorCode = 0;


        // Lines that mention opening the tun interface are not classified, but are still checked
        // for the replay-window pattern and go through recovery with code 0.
        if (!msg.contains("Opening tun interface")) {

            // Management command lines are not errors; they are logged to the session as type 2
            // with the prefix removed.
            if (!TextUtils.isEmpty(msg) && msg.contains("MANAGEMENT: CMD")) {
                isLogInfo = true;

            } else if (msg.toLowerCase().contains("could not add dns server")) {
                errorCode = 501;

            } else if (msg.toLowerCase().contains("could not configure ip address")) {
                errorCode = 502;

            } else if (msg.toLowerCase().contains("error getting proxy")) {
                errorCode = 503;

            } else if (msg.toLowerCase().contains("unrecognized route cmd")) {
                errorCode = 504;
            } else if (msg.toLowerCase().contains("not parse management password")) {
                errorCode = 505;
            } else if (msg.toLowerCase().contains("routes are broken")) {
                errorCode = 506;
            } else if (msg.toLowerCase().contains("local ip address unset and received")) {
                errorCode = 507;
            } else if (msg.toLowerCase().contains("error parsing dns server ip")) {
                errorCode = 508;
            } else if (msg.toLowerCase().contains("route rejected")) {
                errorCode = 509;
            } else if (msg.toLowerCase().contains("failed to open the tun")) {
                errorCode = 510;
            } else if (msg.toLowerCase().contains("this should not happen")) {
                errorCode = 511;
            } else if (msg.toLowerCase().contains("illegal thread state")) {
                errorCode = 512;
            } else if (msg.toLowerCase().contains("interruptedexception")) {
                errorCode = 513;
            } else if (msg.toLowerCase().contains("process exited with exit value")) {
                errorCode = 514;
            } else if (msg.toLowerCase().contains("error writing minivpn binary")) {
                errorCode = 515;
            } else if (msg.toLowerCase().contains("failed to make openvpn executable")) {
                errorCode = 516;

            } else if (msg.toLowerCase().contains("but only tun is possible")) {
                errorCode = 517;

            } else if (msg.toLowerCase().contains("does not support the vpnservice api")) {
                errorCode = 518;
            } else if (msg.toLowerCase().contains("profile specified in shortcut not found")) {
                errorCode = 519;
            } else if (msg.toLowerCase().contains("keychain access error")) {
                errorCode = 520;
            } else if (msg.toLowerCase().contains("error signing with android keystore")) {
                errorCode = 521;
            } else if (msg.toLowerCase().contains("vpn permission revoked by os")) {
                errorCode = 522;
            } else if (msg.toLowerCase().contains("on some custom ics images")) {
                errorCode = 523;
            } else if (msg.toLowerCase().contains("open tun device without ip")) {
                errorCode = 524;
            } else if (msg.toLowerCase().contains("no profile to start")) {
                errorCode = 555;
            } else if (msg.toLowerCase().contains("permission dialog cancel")) {
                errorCode = 556;
            } else if (msg.toLowerCase().contains("permission dialog press home cancel")) {
                errorCode = 568;
            } else if (msg.toLowerCase().contains("no profile to real start")) {
                errorCode = 557;
            } else if (msg.toLowerCase().contains("no vpn support image")) {
                errorCode = 558;
            } else if (msg.toLowerCase().contains("connection timed out")) {
                errorCode = 565;
            } else if (msg.toLowerCase().contains("have been connect-retry-max")) {
                errorCode = 525;
            } else if (msg.toLowerCase().contains("error in vpn profile check")) {
                errorCode = 561;
            } else if (msg.toLowerCase().contains("prepare vpnservice intent exception")) {
                errorCode = 562;
            } else if (msg.toLowerCase().contains("android establish() method returned null")) {
                errorCode = 563;
            } else if (msg.toLowerCase().contains("restricted users cannot establish vpn")) {
                errorCode = 564;
            } else if (msg.toLowerCase().contains("triggering management signal")) {
                errorCode = 572;
            } else if (msg.toLowerCase().contains("triggering management exit")) {
                errorCode = 573;
            } else if (msg.toLowerCase().contains("tcp send error")) {
                errorCode = 574;
            } else if (msg.toLowerCase().contains("tls handshake failed")) {
                errorCode = 575;
            } else if (msg.toLowerCase().contains("fatal tls error")) {
                errorCode = 576;
            } else if (msg.toLowerCase().contains("tls error:")) {
                errorCode = 577;
            } else if (msg.toLowerCase().contains("tls auth error")) {
                errorCode = 578;
            } else if (msg.toLowerCase().contains("no_profile_in_profile_mgr")) {
                errorCode = 581;
            } else if (msg.toLowerCase().contains("failed getting assets for archicture")) {
                errorCode = 582;
            } else if (msg.toLowerCase().contains("abi reported by native libraries")) {
                errorCode = 583;
            } else if (msg.toLowerCase().contains("/data/data/com.cmcm.freevpn/cache/") && msg.toLowerCase().contains("syntax error") && msg.toLowerCase().contains("armeabi")) {
                errorCode = 584;
            } else if (msg.toLowerCase().contains("permission denied (errno")) {
                errorCode = 585;
            } else if (msg.toLowerCase().contains("cannot create interface")) {
                errorCode = 586;
            } else if (msg.toLowerCase().contains("cannot set route")) {
                errorCode = 587;
            } else if (msg.toLowerCase().contains("authenticate/decrypt packet error")) {
                errorCode = 592;
            } else if (!TextUtils.isEmpty(msg) && (msg.toLowerCase().contains("explicit_exit_notification") || msg.toLowerCase().contains("tls_exit") || msg.toLowerCase().contains("received, process exiting"))) {
                // regular exit notices are not treated as errors
            } else if (!TextUtils.isEmpty(msg) && (msg.toLowerCase().contains("error") || msg.toLowerCase().contains("exit") || msg.toLowerCase().contains("fatal"))) {
                // Any other line with "error", "exit" or "fatal" is flagged as an unclassified
                // error. Two combinations get codes 571 and 570 instead, and those then take the
                // classified branch below, not the isError branch.
                isError = true;
                if (msg.toLowerCase().contains("error") && msg.toLowerCase().contains("does not require")) {
                    errorCode = 571;
                } else if (msg.toLowerCase().contains("error") && msg.toLowerCase().contains("cannot find")) {
                    errorCode = 570;
                }
            }
        }

        if (msg.toLowerCase().contains("tls key negotiation failed to occur")) {

        } else if (msg.toLowerCase().contains("server poll timeout")) {

        }

        boolean updateState = false;


        // A replay-window pid error is reported once per session as event type 50 with code 591.
        // It also sets updateState, so recovery runs even though errorCode stays 0.
        if (msg.toLowerCase().contains("pid_err") && msg.toLowerCase().contains("replay-window")) {
            if (currentConnection != null && !currentConnection.replayReported) {
                new ConnectionErrorEvent((byte) 50, 591, 0, currentConnection.regionId, "", (byte) 0,
                        currentConnection.sessionId).sendNow();
                currentConnection.replayReported = true;
            }
            updateState = true;
        }


        // Every classified code is 501 or higher, so this branch runs only for code 0, that is,
        // for unclassified lines.
        if (errorCode >= 0 && errorCode < 500) {
            if (isLogInfo) {
                String prefix = msg.replace("MANAGEMENT: CMD", "");
                VpnSession.logEvent(currentConnection, 2, 0, prefix);
            } else if (isError) {
                if (!TextUtils.isEmpty(msg)) {
                    if (msg.startsWith("ERROR:")) {
                        msg = msg.replace("ERROR:", "");
                    }

                    if (msg.startsWith("MANAGEMENT:")) {
                        msg = msg.replace("MANAGEMENT:", "MG_");
                    }
                }

                // Unclassified errors are logged with the placeholder code -99 after the "ERROR:"
                // prefix is dropped and "MANAGEMENT:" is shortened to "MG_".
                VpnSession.logEvent(currentConnection, 4, -99, msg);
            }
        } else {
            // For these codes the session log keeps the message text; the other codes run the auth
            // check instead.
            if (errorCode == 584 || errorCode == 585 || errorCode == 586 || errorCode == 587 || errorCode == 510) {
                VpnSession.logEvent(currentConnection, 4, errorCode, msg);
            } else {
                if (currentConnection != null) {
                    currentConnection.checkAuthError();
                }

                if (errorCode == 514 || errorCode == 563) {
                    VpnSession.logEvent(currentConnection, 4, errorCode, msg);
                }
            }

            // Each classified code is also logged as a type-1 entry with no text.
            VpnSession.logEvent(currentConnection, 1, errorCode, "");
        }

        handleErrorRecovery(errorCode, updateState);
    }

    /**
     * Does nothing unless the code is 500 or higher or updateState is set. For a live connection
     * in state 7, code 522 marks the permission as revoked, which leads to disconnect reason 9.
     * Code 592 increases authErrorCount. 591, or any call with updateState, increases
     * replayErrorCount, which leads to reason 10. Code 510 marks tunOpenFailed for any session,
     * which lets the failure path in onInfo retry.
     */
    private void handleErrorRecovery(int errorCode, boolean updateState) {
        if (errorCode >= 500 || updateState) {
            if (errorCode == 522) {
                if (currentConnection != null && currentConnection.connected && state == 7) {
                    currentConnection.permissionRevoked = true;
                }
            } else if (errorCode == 591 || updateState || errorCode == 592) {
                if (currentConnection != null && currentConnection.connected && state == 7) {
                    if (errorCode == 592) {
                        currentConnection.authErrorCount++;
                    } else {
                        currentConnection.replayErrorCount++;
                    }

                    if (updateState) {
                        // The replay notice is shown at most once per session:
                        // rapidReconnectReported is set before posting, and aborted sessions are
                        // skipped.
                        if (currentConnection != null && currentConnection.checkRapidReconnect() && !currentConnection.aborted && !currentConnection.rapidReconnectReported && state == 7) {
                            currentConnection.rapidReconnectReported = true;
                            final short attemptCount = (short) currentConnection.replayErrorCount;
                            // burstInterval is cut to a short for the string format argument.
                            final short replayWindow = (short) (int) currentConnection.burstInterval;
                            // Goes to the main thread, then to the background thread in
                            // scheduleReplayNotice, and UiNotifier switches back to the main
                            // thread to show it.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleReplayNotice(attemptCount, replayWindow);
                                }
                            });
                        }
                    } else {
                        if (currentConnection.authErrorCount >= 2) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }
            } else if (errorCode == 510) {
                if (currentConnection != null) {
                    currentConnection.tunOpenFailed = true;
                }
            }
        }
    }


    /**
     * Handles one state name from the VPN layer. It maps the name to a number and may drop it
     * early. Otherwise it logs the step, runs the transition handlers (reconnect while connected,
     * entering CONNECTED, leaving CONNECTED, final failure), stores the new state, and then sends
     * the listener update and broadcasts chosen during those steps.
     */
    @Override
    public final synchronized void onInfo(String state, String msg) {
        if (DEBUG) {
            DebugLog.logEssential("state:" + state + ", msg:" + msg);
        }

        new StringBuilder().append(state).append(" ").append(msg);
        DebugLog.trace();

        stateChanging = true;

        boolean notificationRefreshed = false;
        boolean retryConnect = false;
        int discountQuota = 0;
        int grade = 0;
        boolean showGradingDialog = false;
        int connectionDuration = 0;
        boolean notifyState = true;
        int serverType = 0;
        boolean sendIntlEvent = false;
        NetworkStats stats = null;

        int currentState;
        // Unknown names become -1 and "INVALID" becomes -2. The numbers are the values compared
        // against state, prevState and VpnStateNames.isFinalState for the rest of the method.
        switch (state) {
            case "CONNECTING":
                currentState = 1;
                break;
            case "WAIT":
                currentState = 2;
                break;
            case "AUTH":
                currentState = 3;
                break;
            case "GET_CONFIG":
                currentState = 4;
                break;
            case "ASSIGN_IP":
                currentState = 5;
                break;
            case "ADD_ROUTES":
                currentState = 6;
                break;
            case "CONNECTED":
                currentState = 7;
                break;
            case "DISCONNECTED":
                currentState = 8;
                break;
            case "RECONNECTING":
                currentState = 9;
                break;
            case "EXITING":
                currentState = 10;
                break;
            case "RESOLVE":
                currentState = 11;
                break;
            case "TCP_CONNECT":
                currentState = 12;
                break;
            case "NOPROCESS":
                currentState = 0;
                break;
            case "GETTING_CONFIG":
                currentState = 51;
                break;
            case "CHECKING_CONNECTIVITY":
                currentState = 59;
                break;
            case "CONNECTIVITY_TEST_PASSED":
                currentState = 60;
                break;
            case "CONNECTIVITY_TEST_FAILED":
                currentState = 61;
                break;
            case "SERVER_API_FAIL":
                currentState = 53;
                break;
            case "VPN_GENERATE_CONFIG":
                currentState = 13;
                break;
            case "USER_VPN_PASSWORD_CANCELLED":
                currentState = 14;
                break;
            case "USER_VPN_PERMISSION":
                currentState = 15;
                break;
            case "USER_VPN_PASSWORD":
                currentState = 16;
                break;
            case "USER_VPN_PERMISSION_CANCELLED":
                currentState = 17;
                break;
            case "CONNECTRETRY":
                currentState = 18;
                break;
            case "AUTH_FAILED":
                currentState = 19;
                break;
            case "NONETWORK":
                currentState = 20;
                break;
            case "SCREENOFF":
                currentState = 21;
                break;
            case "USERPAUSE":
                currentState = 22;
                break;
            case "DISCONNECT_SERVER_CHECK":
                currentState = 54;
                break;
            case "INVALID_TCP_CONNECT":
                currentState = 55;
                break;
            case "SERVER_API_ILLEGLE_DATE":
                currentState = 56;
                break;
            case "START_PROFILE_SESSION":
                currentState = 58;
                break;
            case "CONNECTERROR":
                currentState = 23;
                break;
            case "USER_VPN_PERMISSION_AGREE":
                currentState = 24;
                break;
            case "TRANSFER_UPDATE":
                currentState = 25;
                break;
            case "INVALID":
                currentState = -2;
                break;
            default:
                currentState = -1;
                break;
        }

        // NOPROCESS is ignored while the config is being fetched (51) or connectivity is being
        // checked (59). Otherwise, if the session's last state was INVALID, it logs code 580 and
        // counts a connection change.
        if (currentState == 0) {
            if (this.state == 51 || this.state == 59) {
                stateChanging = false;
                return;
            }

            if (currentConnection != null && currentConnection.lastState == -2) {
                VpnSession.logEvent(currentConnection, 1, 580, "");
            }

            scheduleDelayedCheck();
        }

        // Final states refresh the notification with state 0, and the flag stops the later refresh
        // for the same call.
        if (VpnStateNames.isFinalState(currentState)) {
            this.refreshNotification(0);
            notificationRefreshed = true;
        }

        String key;
        if (processLogs) {
            new StringBuilder().append(state).append("::").append(msg);

            // AUTH_FAILED is logged as code 560 and SERVER_API_FAIL as code 559.
            if (currentState == 19) {
                VpnSession.logEvent(currentConnection, 1, 560, "");
            } else if (currentState == 53) {
                VpnSession.logEvent(currentConnection, 1, 559, "");
            }

            // Each step's duration is the time since the previous onInfo call, except after an
            // INVALID step, which gives 0. lastEventTime moves forward either way.
            long duration = 0;
            long logTime = System.currentTimeMillis();
            if (currentConnection != null && currentConnection.lastState != -2) {
                duration = logTime - lastEventTime;
            }
            lastEventTime = logTime;


            if (currentConnection != null) {
                currentConnection.addLog(0, currentState, msg, duration);
            }

            if (currentConnection != null) {
                // The session's full log text becomes the key that is passed to the state
                // listeners.
                key = currentConnection.getLogText();
            } else {
                key = "";
            }
        } else {
            key = "";
        }

        // CONNECTRETRY is dropped with no state change and no listener call when the state is 51,
        // 59, 54, 0 or 23; these three checks cover those cases.
        if (currentState == 18 && (this.state == 51 || this.state == 59)) {
            stateChanging = false;
            return;
        }

        if (currentState == 18 && this.state == 54) {
            stateChanging = false;
            return;
        }

        if (currentState == 18 && (this.state == 0 || this.state == 23)) {
            stateChanging = false;
            return;
        }

        // RECONNECTING while connected: when offline it simply becomes state 9. When online it is
        // treated as a drop: the state becomes 54 and the record is graded 7, or 30 when the level
        // holder currently holds 594.
        if (currentState == 9 && this.state == 7) {
            boolean isNetConnected = NetworkUtil.isNetworkConnected(this.context);

            if (!isNetConnected) {
                if (DEBUG) {
                    DebugLog.logEssential("reconnect not net");
                }
            } else {
                currentState = 54;
                setConnectionGrade(7);

                if (ConnectionLevelHolder.getLevel() != null && ConnectionLevelHolder.getLevel().getValue() != null && 594 == (Integer) ConnectionLevelHolder.getLevel().getValue()) {
                    setConnectionGrade(30);
                }

                if (currentConnection != null) {
                    currentConnection.aborted = true;
                }

                // Schedules the pull-back notification and deletes the config, because 54 is one
                // of the states that cleanup handles.
                cleanupForState(54);

                // The reconnect rule matches the network-restore rule. The difference is that if
                // the record has lasted longer than the abnormal-mode window (default 115 min,
                // 6900000 ms), no reconnect is made, and a busy toast is shown if one would
                // otherwise have been allowed.
                if (currentConnection != null && currentRecord != null) {
                    boolean needVpnPermission = needsVpnPermission();
                    long reconnectDuration = CloudConfigReader.getInt("cm_vpn", "reconnect_duration_v2", 5) * 60L * 1000L;

                    long loginWindowDuration = CloudConfigReader.getInt("cm_vpn", "reconnect_duration_due_to_normal_mode_abnormal", 115) * 60L * 1000L;

                    int mainUiOpen = PrefHelper.getInstance().isMainUiLeft() ? 0 : 1;
                    // Saves the time of this abnormal drop; the next entry into state 7 resets it
                    // to 0.
                    PrefHelper.getInstance().setVpnAbnormalDisconnectTime(System.currentTimeMillis());

                    boolean canReconnect = currentProfile != null
                            && (int) (System.currentTimeMillis() - currentProfile.lastActiveStartTime) <= reconnectDuration
                            && mainUiOpen == 0 && !needVpnPermission;
                    boolean needReconnect = canReconnect;

                    boolean needShowToast = (int) (System.currentTimeMillis() - currentRecord.startTime) > loginWindowDuration;
                    if (needShowToast) {
                        needReconnect = false;
                    }

                    if (needReconnect) {
                        service.cancelPending();

                        VpnApiWrapper.getInstance().getCurrentInfo();
                        String region = currentProfile.regionId;
                        int discount = currentProfile.discountScore;
                        int profileServerType = currentProfile.serverType;

                        if (!TextUtils.isEmpty(region)) {
                            service.postConnect(region, 7, (byte) 6, profileServerType, discount);
                        }

                        showGradingDialog = false;
                    } else {
                        // The grading prompt is shown only when the reconnect rule fails, not when
                        // only the abnormal-mode window blocked it.
                        showGradingDialog = !canReconnect;
                    }

                    if (needShowToast && canReconnect) {
                        this.showToast(this.context.getResources().getString(R.string.vpn_toast_connection_drop_busy));
                    }

                    // Grade 3 is later broadcast as COMMAND 3 on the task action, but only if
                    // showGradingDialog ended up true.
                    grade = 3;
                }

                // Listeners are not told about this change, although state still becomes 54 below.
                notifyState = false;
            }
        }

        // Runs once per entry into CONNECTED from any other state.
        if (currentState == 7 && this.state != 7) {
            PrefHelper.getInstance().setVpnAbnormalDisconnectTime(0L);

            if (PrefHelper.getInstance().getBoolean("vpn_connect_guide", true)) {
                PrefHelper.getInstance().putBoolean("vpn_connect_guide", false);
            }

            AppReportBuffer appReportBuffer = AppReportBuffer.getInstance();
            String region = currentConnection != null ? currentConnection.regionId : "unknown";
            // App-usage monitoring for the region is turned on only when the cloud flag is
            // non-zero.
            if (CloudConfigReader.getInt("cm_vpn", "report_app_info_when_connected", 0) != 0) {
                if (appReportBuffer.monitoring != null) {
                    appReportBuffer.monitoring.set(true);
                }
                appReportBuffer.region = region;
            }

            connectTime = System.currentTimeMillis();
            VpnConnectionInfo connectionInfo = VpnApiWrapper.getInstance().getCurrentInfo();

            if (connectionInfo != null) {
                ConnectStats.recordConnect(connectionInfo.regionId);
            }

            getInstance().markSecondConnectTime();

            if (currentConnection != null) {
                // For example, connectingStartTime 1000 and connectedTime 4500 give 3500 ms, which
                // is stored and saved if it is below the previous minimum.
                long elapsed = currentConnection.connectedTime - currentConnection.connectingStartTime;
                if (elapsed > 0 && elapsed < minConnectSpendTime) {
                    minConnectSpendTime = elapsed;
                    PrefHelper.getInstance().putLong("MIN_REAL_CONNECTING_SPEND_TIME", minConnectSpendTime);
                }
            }

            // For server type 2, a grade-2 prompt with the discount score is queued. The config is
            // fetched only if it has not been fetched for this profile yet, and its result is
            // broadcast as command 6.
            if (currentProfile != null) {
                if (currentProfile.serverType == 2) {
                    showGradingDialog = true;
                    grade = 2;
                    serverType = currentProfile.serverType;
                    discountQuota = currentProfile.discountScore;
                    if (!currentProfile.configFetched) {
                        VpnApiWrapper.getInstance().fetchConfig(currentProfile.regionId, currentProfile.discountScore, new ConnectionApiCallback() {
                            @Override
                            public void onResult(int quota, String server) {
                                sendDiscountBroadcast(quota, server);
                            }
                        });
                    }
                }

                // The flag stops later connects with the same profile from fetching the config
                // again.
                if (!currentProfile.configFetched) {
                    currentProfile.configFetched = true;
                }

            }

            // Connected stats, sent as command 5 JSON at the end of the method.
            stats = new NetworkStats();
            stats.state = 7;
            stats.tag = (currentConnection != null ? currentConnection.tag : "");
            if (currentConnection != null) {
                stats.userInitiated = ConnectionStartEvent.isVpnScene(currentConnection.connectionType);

                if (currentRecord != null) {
                    // This clears the flag on the previous record, before currentRecord points to
                    // the new one.
                    currentRecord.regionFlag = null;
                }

                // The record is filled and timed, and the session marked connected, before it is
                // stored. This way currentRecord is ready when onTraffic starts adding to it.
                currentConnection.fillRecord();
                currentConnection.setRecordStart(connectTime);
                currentConnection.connected = true;
                addConnectionRecord(currentConnection.getRecord());
                currentRecord = currentConnection.getRecord();

                // Success is reported as status 1, once, and only if the session was not aborted.
                if (!currentConnection.aborted && !currentConnection.hasReportedError()) {
                    currentConnection.reportStatus((byte) 1, 0);
                    currentConnection.markReportedError();
                }

                if (currentConnection.dropped) {
                    this.showToast(this.context.getResources().getString(R.string.vpn_toast_connection_drop_connected));
                    currentConnection.dropped = false;
                }

            }

            this.refreshNotification(7);
            PrefHelper.getInstance().recordVpnConnectionChange(true);
            UnknownWifiNotifier.getInstance().onVpnConnected();

            // The connected toast needs the main UI to have been left. Connection types 14 and 15
            // get it only when auto-connect has no ad pending.
            if (PrefHelper.getInstance().isMainUiLeft() && (currentConnection == null || (currentConnection.connectionType != 15 && currentConnection.connectionType != 14 || !AutoConnectController.getInstance().adPending))) {
                this.showToast(this.context.getResources().getString(R.string.vpn_ec_toast_connected));
            }

            sendIntlEvent = true;
            notificationRefreshed = true;
        }

        // Runs once per exit from CONNECTED. The record is finished and reported only once,
        // guarded by its reported flag.
        if (this.state == 7 && currentState != 7) {
            AppReportBuffer.getInstance().stopMonitoring();

            synchronized (this) {
                if (currentRecord != null && !currentRecord.reported) {
                    currentRecord.endTime = System.currentTimeMillis();
                    currentRecord.downBytes = downBytes;
                    currentRecord.upBytes = upBytes;

                    NetworkInfo network = NetworkUtil.getActiveNetwork(FreeVPNApplication.getInstance());
                    if (currentConnection != null) {
                        currentConnection.currentNetwork = describeNetwork(network);
                    }

                    if (currentRecord != null) {
                        int eventServerType = 2;
                        String region = "";

                        VpnConnectionInfo info = ConnectionCache.getConnection(currentRecord.connectionId);

                        byte reason = 6;
                        // Record codes 1 to 5, 7, 8 and 30 become the reason directly; any other
                        // code gives 6 (OTHERS). Code 30 has no name below, so its event is
                        // "disconnect_unknown".
                        if (currentRecord.errorCode > 0 && currentRecord.errorCode <= 5 || currentRecord.errorCode == 7 || currentRecord.errorCode == 30 || currentRecord.errorCode == 8) {
                            reason = (byte) currentRecord.errorCode;
                        }

                        // Only for reason 6 on the same session: a revoked permission gives 9,
                        // replay errors give 10, and a network label that differs from profileName
                        // (or matches but changed) gives 11, which overrides 9 and 10. For
                        // example, revoked permission, a matching label and no change gives 9.
                        if (reason == 6
                                && currentConnection != null && !TextUtils.isEmpty(currentConnection.sessionId)
                                && !TextUtils.isEmpty(currentRecord.sessionId) && currentConnection.sessionId.equals(currentRecord.sessionId)) {

                            if (currentConnection.permissionRevoked) {
                                reason = 9;
                            } else if (currentConnection.replayErrorCount > 0) {
                                reason = 10;
                            }

                            if (!TextUtils.isEmpty(currentConnection.currentNetwork) && !TextUtils.isEmpty(currentConnection.profileName)
                                    && currentConnection.currentNetwork.equals(currentConnection.profileName)) {
                                if (currentConnection.networkChanged) {
                                    reason = 11;
                                }
                            } else {
                                reason = 11;
                            }
                        }

                        boolean networkConnected = NetworkUtil.isNetworkConnected(this.context);


                        // Being offline now overrides every earlier reason with 2.
                        if (!networkConnected) {
                            reason = 2;
                        }

                        String randomNo = "";
                        if (info != null) {
                            region = info.regionId;
                            randomNo = info.randomNo;
                            eventServerType = info.vipMode ? 1 : 2;
                        }

                        byte networkType = ConnectionBehaviorEvent.getNetworkType(this.context);
                        int connectedDuration = (int) (currentRecord.endTime - currentRecord.startTime);

                        // The discount score is reported only for server type 2; every other type
                        // sends 0.
                        short serverTypeParam = currentRecord.serverType == 2 ? (short) currentRecord.discountScore : 0;

                        ConnectionBehaviorEvent event = new ConnectionBehaviorEvent((byte) eventServerType,
                                region, randomNo, networkType,
                                (int) currentRecord.upBytes,
                                (int) currentRecord.downBytes, connectedDuration,
                                reason, serverTypeParam);
                        event.sessionId = currentRecord.sessionId;
                        event.send();

                        String reasonName;
                        switch (event.reason) {
                            case 1:
                                reasonName = "CLICK_DISCONNECT";
                                break;
                            case 2:
                                reasonName = "NO_NETWORK";
                                break;
                            case 3:
                                reasonName = "NO_VIP_QUOTA";
                                break;
                            case 4:
                                reasonName = "CHANGE_SERVER";
                                break;
                            case 5:
                                reasonName = "CHANGE_MODE";
                                break;
                            case 6:
                                reasonName = "OTHERS";
                                break;
                            case 7:
                                reasonName = "ABNORMAL";
                                break;
                            case 8:
                                reasonName = "FROM_NOTIFICATION";
                                break;
                            case 9:
                                reasonName = "PERMISSION_REVOKE";
                                break;
                            case 10:
                                reasonName = "UDP_ERROR";
                                break;
                            case 11:
                                reasonName = "NO_NET_FROM_CHANGED";
                                break;
                            case 20:
                                reasonName = "USER_CLICK_RETRY";
                                break;
                            case 21:
                                reasonName = "CONNECTION_FROM_WIFI";
                                break;
                            case 22:
                                reasonName = "CLICK_NOTI_CANCEL";
                                break;
                            case 23:
                                reasonName = "AUTOCONNECT_CANCEL";
                                break;
                            case 24:
                                reasonName = "AUTOCONNECT_BACK_HOME";
                                break;
                            case 25:
                                reasonName = "UDP_ERROR_DROP_CONNECT";
                                break;
                            default:
                                reasonName = "UNKNOWN";
                                break;
                        }

                        String lowerReasonName = reasonName.toLowerCase();
                        // For example, reason 2 logs "disconnect_no_network".
                        AnalyticsTracker.logEvent2("disconnect_" + lowerReasonName, AnalyticsTracker.defaultParams);
                    }

                    currentRecord.reported = true;

                    // A user disconnect (errorCode 1) queues the grading prompt with the connected
                    // time in ms.
                    if (currentConnection != null && currentConnection.errorCode == 1) {
                        connectionDuration = (int) (currentRecord.endTime - currentRecord.startTime);
                        showGradingDialog = true;
                        if (currentProfile != null) {
                            serverType = currentProfile.serverType;
                        }
                    }
                }

                stats = new NetworkStats();
                stats.state = 8;
                // Only user disconnects carry traffic totals. fillTrafficStats replaces duration
                // with the sum over all records of the same VIP session.
                if (currentConnection != null && currentConnection.errorCode == 1) {
                    stats.userInitiated = true;

                    if (currentRecord != null) {
                        stats.connectedTime = (int) (currentRecord.endTime - currentRecord.startTime);
                        stats.duration = (int) (currentRecord.endTime - currentRecord.startTime);
                        stats.regionId = currentRecord.regionId;
                        stats.downBytes = downBytes;
                        stats.upBytes = upBytes;
                        fillTrafficStats(currentConnection.vipSessionId, stats);
                    }
                }

                // Clearing the record stops onTraffic from adding to it.
                currentRecord = null;
            }

            this.refreshNotification(8);
            scheduleDelayedCheck();
            sendIntlEvent = true;
            notificationRefreshed = true;
        }

        // On TCP_CONNECT or WAIT, the current network type is written into the record's vipMode
        // field, if a record exists.
        if (currentState == 12 || currentState == 2) {
            int netType = NetworkUtil.getNetworkType(this.context);

            synchronized (this) {
                if (currentRecord != null) {
                    currentRecord.vipMode = netType;
                }
            }
        }

        // A connect step that arrives while the state is already final is turned into
        // INVALID_TCP_CONNECT (55) and the session is aborted.
        if ((currentState == 12 || currentState == 2) && VpnStateNames.isFinalState(this.state)) {
            cleanupForState(55);

            if (currentConnection != null) {
                currentConnection.aborted = true;
            }

            currentState = 55;
        }

        // A final state for a session that was never aborted, reported or connected counts as a
        // failed attempt. It is then either reported or retried.
        if (VpnStateNames.isFinalState(currentState) && currentConnection != null) {
            if (!currentConnection.aborted && !currentConnection.hasReportedError() && !currentConnection.connected) {
                FailureHook.onConnectFailed();
                final String rawMessage = currentConnection.getLogText();
                int eventType = 5;
                boolean reportError = true;

                if (currentState == 53) {
                    eventType = 2;
                }

                int errorCode = parseErrorCode(rawMessage);
                String message = rawMessage;
                // The report message is cut to 256 characters; the error code is parsed first from
                // the full text.
                if (!TextUtils.isEmpty(rawMessage) && rawMessage.length() > 256) {
                    message = rawMessage.substring(0, 256);
                }

                boolean cmeErrorState;

                // Code 510 always allows a retry. For other codes, the auth check runs first and
                // then tunOpenFailed decides.
                if (errorCode != 510) {
                    currentConnection.checkAuthError();
                    cmeErrorState = currentConnection.tunOpenFailed;
                } else {
                    cmeErrorState = true;
                }

                boolean hasVpnPermission = !needsVpnPermission();
                // Code 590 is never reported. Codes below 0 or 500 and above replace the default
                // event type 5; the type 2 used for SERVER_API_FAIL is kept.
                if (errorCode == 590) {
                    reportError = false;
                    eventType = errorCode;
                } else if ((errorCode < 0 || errorCode >= 500) && eventType == 5) {
                    eventType = errorCode;
                }

                // A tun failure with VPN permission held and retries allowed is retried quietly:
                // no report, no listener call, and the session is marked reported so nothing
                // reports it later.
                if (cmeErrorState && hasVpnPermission && !currentConnection.retryDisabled) {
                    reportError = false;
                    notifyState = false;
                    retryConnect = true;
                    currentConnection.markReportedError();
                }

                if (TextUtils.isEmpty(message)) {
                    message = "NODATA";
                }

                if (reportError) {
                    VpnSession conn = currentConnection;
                    // Duration is counted from the moment the session was set, not from the start
                    // of connecting.
                    int duration = (int) (System.currentTimeMillis() - conn.connectStartTime);

                    byte networkType = ConnectionBehaviorEvent.getNetworkType(FreeVPNApplication.getInstance());
                    String source;

                    if (conn.getProfile() == null || TextUtils.isEmpty(conn.getProfile().regionId)) {
                        source = conn.regionId;
                    } else {
                        source = conn.getProfile().regionId;
                    }

                    ConnectionErrorEvent event = new ConnectionErrorEvent((byte) eventType, errorCode, duration, source, message, networkType, conn.sessionId);
                    event.sendNow();

                    currentConnection.markReportedError();
                }


                if (errorCode >= 500) {
                    // Codes 556, 568 and 580 show nothing. Connection type 11 always gets the
                    // unstable-internet message, types 14 and 15 report the disconnect, and other
                    // types get the no-internet toast. Toasts are skipped when a retry follows.
                    if (errorCode == 556 || errorCode == 568 || errorCode == 580) {

                    } else if (11 == currentConnection.connectionType) {
                        UiNotifier.showMessage(this.context,
                                this.context.getString(R.string.vpn_mainpage_unstable_internet));
                    } else if (14 == currentConnection.connectionType || 15 == currentConnection.connectionType) {
                        currentConnection.reportDisconnected();
                        if (!retryConnect) {
                            this.showToast(this.context.getResources().getString(R.string.vpn_toast_ac_unable_to_connect));
                        }
                    } else if (!retryConnect) {
                        this.showToast(this.context.getResources().getString(R.string.vpn_toast_no_internet));
                    }
                } else {
                    if (11 == currentConnection.connectionType) {
                        if (!retryConnect) {
                            UiNotifier.showMessage(this.context,
                                    this.context.getString(R.string.vpn_mainpage_unstable_internet));
                        }
                    } else if (14 == currentConnection.connectionType || 15 == currentConnection.connectionType) {
                        currentConnection.reportDisconnected();
                        if (!retryConnect) {
                            this.showToast(this.context.getResources().getString(R.string.vpn_toast_ac_unable_to_connect));
                        }
                    }
                }
            } else {
                retryConnect = false;
            }

            // Every final state marks the session as paused, whether it failed, was aborted or had
            // already connected.
            markCurrentPaused();
            // The retry reconnects with type 0 and byte 16, using the profile's region when a
            // profile exists and the session's fields otherwise. Nothing is posted when the region
            // is empty.
            if (retryConnect) {
                service.cancelPending();

                String region = "";
                int discount = 0;
                int profileServerType = 0;

                if (currentProfile != null) {
                    region = currentProfile.regionId;
                    discount = currentProfile.discountScore;
                    profileServerType = currentProfile.serverType;
                } else if (getInstance().getCurrentConnection() != null) {
                    region = getInstance().getCurrentConnection().regionId;
                    discount = getInstance().getCurrentConnection().state;
                    profileServerType = getInstance().getCurrentConnection().subState;
                }

                if (!TextUtils.isEmpty(region)) {
                    service.postConnect(region, 0, (byte) 16, profileServerType, discount);
                }
            }
        }


        if (currentConnection != null) {
            // The stored value is what the INVALID checks above compare against on the next call.
            currentConnection.lastState = currentState;
        }

        // NONETWORK changes neither state nor prevState and notifies no listener.
        if (currentState == 20) {
            notifyState = false;
        } else {
            // This check uses state before it is overwritten. It refreshes the notification when
            // leaving a final or connected state into a non-final one, unless this call already
            // refreshed it.
            if ((VpnStateNames.isFinalState(this.prevState) || this.prevState == 7) && !VpnStateNames.isFinalState(this.state) && !notificationRefreshed) {
                this.refreshNotification(this.state);
            }

            this.prevState = this.state;
            this.state = currentState;
        }


        if (notifyState) {
            this.notifyStateListeners(key);
        }


        // A positive grade sends the task action with COMMAND set to the grade. Grade 0 sends the
        // grading-dialog action with COMMAND 0 and the connected time.
        if (showGradingDialog) {
            Intent intent = new Intent("VPN_SHOW_GRADING_DIALOG");
            if (grade > 0) {
                intent = new Intent("VPN_SERVICE_TASK_intl");
            }
            intent.putExtra("CONNECTION_TIME", connectionDuration);
            intent.putExtra("COMMAND", grade);
            intent.putExtra("discountQuota", discountQuota);
            intent.putExtra("serverType", serverType);
            try {
                context.sendBroadcast(intent);
            } catch (final Exception ignored) {

            }
        }

        // Only the two CONNECTED transitions set both values, so stats are broadcast only on
        // entering or leaving state 7.
        if (sendIntlEvent && stats != null) {
            Intent intent = new Intent("VPN_SERVICE_TASK_intl");
            intent.putExtra("COMMAND", 5);
            String statusJson = JsonUtils.toJson(stats);
            intent.putExtra("event_gson", statusJson);
            try {
                context.sendBroadcast(intent);
            } catch (final Exception ignored) {

            }
        }

        stateChanging = false;
    }

    /**
     * Setup-phase and unknown states stop the attempt with reason 23, which goes back through
     * onInfo; this works because the monitor is reentrant. States 7 and 54 schedule pull-back
     * notification 4, and the generated config is deleted on every call.
     */
    public static void cleanupForState(int currentState) {
        if (currentState == 13 || currentState == 51
                || currentState == 59
                || currentState == 61
                || currentState == 60
                || currentState == 15
                || currentState == 16
                || currentState == 56
                || currentState == -1) {
            getInstance().stopWithReason(23);
        }

        if (currentState == 7 || currentState == 54) {
            PullBackNotification.getInstance().scheduleNotification(4);
        }

        VpnApiWrapper.getInstance().deleteConfig(null);
    }

    /**
     * Notification 1009 is posted 10 s later only when the saved change counter is exactly 3, so
     * it fires once as the count passes that value.
     */
    private void scheduleDelayedCheck() {
        int count = PrefHelper.getInstance().recordVpnConnectionChange(false);
        if (count == 3) {
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.getInstance().buildAndNotify(null, 1009);
                }
            }, 10 * 1000);
        }
    }


    /**
     * Finds the first '#' segment that starts with "E:". For example, "x#E:565#y" gives 565.
     * "E:565:timeout" fails the first parse, but splitting on ':' gives three parts, so the result
     * is 565. If that segment still fails, or the text is empty, the result is 0, and later
     * segments are not checked.
     */
    private static int parseErrorCode(String msg) {
        int errorCode = 0;
        if (!TextUtils.isEmpty(msg)) {
            String[] splits = msg.split("#");
            if (splits != null) {
                for (int i = 0; i < splits.length; i++) {
                    String progress = splits[i];
                    if (!TextUtils.isEmpty(progress)) {
                        if (progress.startsWith("E:")) {
                            String errCode = progress.replace("E:", "").replace(":", "");
                            try {
                                return Integer.parseInt(errCode);
                            } catch (Exception ignored) {
                                try {
                                    String[] errParts = progress.split(":");
                                    if (errParts != null && errParts.length >= 3) {
                                        errorCode = Integer.parseInt(errParts[1]);
                                    }
                                    return errorCode;
                                } catch (Exception ignored2) {
                                }
                            }
                        }
                    }
                }
            }
        }

        return errorCode;
    }

    /**
     * The grade becomes the record's errorCode, which decides the reason when the connection
     * leaves state 7.
     */
    public synchronized void setConnectionGrade(int grade) {
        if (currentRecord != null) {
            currentRecord.errorCode = grade;
        }
    }

    /**
     * Adds up every record whose vipSessionId equals name. If none match, stats keep the values
     * the caller set. For example, 2048000 bytes over 10 counted seconds gives an average of
     * 204800, which is kept. An average at or below the threshold is replaced by the maximum speed
     * if that reaches the threshold, and by the threshold itself otherwise.
     */
    private synchronized void fillTrafficStats(String name, NetworkStats stats) {
        boolean recorded = false;
        for (int i = 0; i < connectionRecords.size(); i++) {
            SessionRecord rec = connectionRecords.get(i);
            if (rec != null && !TextUtils.isEmpty(rec.vipSessionId) && rec.vipSessionId.equals(name)) {
                recorded = true;
            }
        }

        SessionSummary profileRecord = this.findProfileByName(name);

        if (recorded) {
            stats.maxDownSpeed = 0;
            stats.downBytesSum = 0;
            stats.downDurationSum = 0;
            stats.maxUpSpeed = 0;
            stats.upBytesSum = 0;
            stats.upDurationSum = 0;
            stats.duration = 0;

            for (int i = 0; i < connectionRecords.size(); i++) {
                SessionRecord rec = connectionRecords.get(i);
                if (rec != null && !TextUtils.isEmpty(rec.vipSessionId) && rec.vipSessionId.equals(name)) {
                    stats.duration += (rec.endTime - rec.startTime);

                    stats.maxDownSpeed = Math.max(stats.maxDownSpeed, rec.maxDownSpeed);
                    stats.downBytesSum += rec.lastDownBytes;
                    stats.downDurationSum += rec.lastDownDuration;
                    stats.maxUpSpeed = Math.max(stats.maxUpSpeed, rec.maxUpSpeed);

                    stats.upBytesSum += rec.lastUpBytes;
                    stats.upDurationSum += rec.lastUpDuration;
                }
            }

            if (stats.downDurationSum > 0) {
                stats.avgDownSpeed = ((float) stats.downBytesSum / (float) stats.downDurationSum);
            }

            if (stats.avgDownSpeed <= this.threshold) {
                if (stats.maxDownSpeed >= this.threshold) {
                    stats.avgDownSpeed = stats.maxDownSpeed;
                } else {
                    stats.avgDownSpeed = this.threshold;
                }
            }

            if (stats.upDurationSum > 0) {
                stats.avgUpSpeed = ((float) stats.upBytesSum / (float) stats.upDurationSum);
            }

            if (stats.avgUpSpeed <= this.threshold) {
                if (stats.maxUpSpeed >= this.threshold) {
                    stats.avgUpSpeed = stats.maxUpSpeed;
                } else {
                    stats.avgUpSpeed = this.threshold;
                }
            }
        }
    }

    /**
     * Newest first. The map keeps the first record stored for each connectionId, and trimming
     * removes the oldest record and its map entry once the list passes 50.
     */
    private synchronized void addConnectionRecord(SessionRecord record) {
        connectionRecords.add(0, record);
        if (!TextUtils.isEmpty(record.connectionId) && !recordByName.containsKey(record.connectionId)) {
            recordByName.put(record.connectionId, record);
        }
        if (connectionRecords.size() > MAX_STATE_HISTORY) {
            SessionRecord rd = connectionRecords.get(connectionRecords.size() - 1);
            if (rd != null) {
                if (!TextUtils.isEmpty(rd.connectionId)) {
                    recordByName.remove(rd.connectionId);
                }
                connectionRecords.remove(connectionRecords.size() - 1);
            }
        }
    }

    /**
     * Same newest-first history and trim as the connection records, without a map.
     */
    private synchronized void addProfileRecord(SessionSummary record) {
        profiles.add(0, record);
        if (profiles.size() > MAX_STATE_HISTORY) {
            SessionSummary rd = profiles.get(profiles.size() - 1);
            if (rd != null) {
                profiles.remove(profiles.size() - 1);
            }
        }

    }

    /**
     * Returns the newest matching summary, or null when nothing matches.
     */
    private synchronized SessionSummary findProfileByName(String name) {
        for (int i = 0; i < profiles.size(); i++) {
            SessionSummary rec = profiles.get(i);
            if (rec != null && !TextUtils.isEmpty(rec.sessionId) && rec.sessionId.equals(name)) {
                return rec;
            }
        }

        return null;
    }

    // ======================================================================================
    // notifications
    // ======================================================================================

    private volatile byte easyConnectStatus = 0;

    /**
     * Posted 3 s after a connected notification when the connection notification switch is off but
     * easy-connect is on. It removes notification 1005 if the connection is still in state 7.
     */
    Runnable delayedDisconnectTask = new Runnable() {
        @Override
        public void run() {
            if (state == 7) {
                easyConnectStatus = 0;
                NotificationHelper.getInstance().cancelNotification(1005);
            }
        }
    };

    final synchronized void refreshNotification(int state) {
        showStatusNotification(state);
    }

    /**
     * Three groups decide notification 1005: final states (easyConnectStatus 10), other
     * in-progress states (11), and states 7 and 25 (12). params.enabled is true only on the first
     * build after the group changes, and each shown notification keeps the VPN service in the
     * foreground. When easy-connect is off, the final and in-progress groups remove the
     * notification, except that in-progress states keep it for connection types 14 and 15.
     */
    final synchronized void showStatusNotification(int state) {
        if (state != 7 && state != 25) {
            if (VpnStateNames.isFinalState(state)) {
                if (PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false)) {
                    NotificationHelper.NotificationParams params = new NotificationHelper.NotificationParams();
                    params.enabled = false;
                    params.connectionState = state;
                    params.server = RegionManager.instance.loadSavedProfile();

                    if (10 != easyConnectStatus) {
                        params.enabled = true;
                    }
                    easyConnectStatus = 10;
                    Notification notification = NotificationHelper.getInstance().buildAndNotify(params, 1005);

                    VpnApiWrapper.getInstance().startForeground(notification, 1005);
                } else {
                    easyConnectStatus = 0;
                    NotificationHelper.getInstance().cancelNotification(1005);
                }
            } else if (PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false)) {
                NotificationHelper.NotificationParams params = new NotificationHelper.NotificationParams();
                params.enabled = false;
                params.connectionState = state;
                params.server = RegionManager.instance.loadSavedProfile();

                if (11 != easyConnectStatus) {
                    params.enabled = true;
                }
                easyConnectStatus = 11;
                Notification notification = NotificationHelper.getInstance().buildAndNotify(params, 1005);

                VpnApiWrapper.getInstance().startForeground(notification, 1005);
            } else {
                easyConnectStatus = 0;

                if (currentConnection != null) {
                    if (14 != currentConnection.connectionType && 15 != currentConnection.connectionType) {
                        NotificationHelper.getInstance().cancelNotification(1005);
                    }
                } else {
                    NotificationHelper.getInstance().cancelNotification(1005);
                }
            }
        } else {
            // With the connection notification switched off, it is removed at once unless
            // easy-connect is on and the state is 7. In that case it is still shown and then
            // removed 3 s later by delayedDisconnectTask.
            if (!PrefHelper.getInstance().getBoolean("connection_noti_switch", true)) {
                if (!PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false) || state != 7) {
                    easyConnectStatus = 0;
                    NotificationHelper.getInstance().cancelNotification(1005);
                    return;
                }

                mainHandler.postDelayed(delayedDisconnectTask, 3000);
            }

            NotificationHelper.NotificationParams params = new NotificationHelper.NotificationParams();
            params.enabled = false;
            params.connectionState = state;

            params.server = RegionManager.instance.loadSavedProfile();

            // The title uses the server's name, or the region id when the server profile is
            // unknown. The start time and flag come from the current record.
            if (currentRecord != null) {
                if (currentConnection != null) {
                    currentRecord.regionFlag = currentConnection.regionFlag;
                }

                ServerInfo info = RegionManager.instance.getProfile(this.currentRecord.regionId);

                if (info != null) {
                    params.title = info.name;
                } else {
                    params.title = this.currentRecord.regionId;
                }
                params.title = String.format(Locale.ENGLISH,
                        context.getResources().getString(R.string.vpn_noti_connecting_title),
                        params.title);

                params.startTime = this.currentRecord.startTime;
                params.bitmap = this.currentRecord.regionFlag;
            }

            if (12 != easyConnectStatus) {
                params.enabled = true;
            }
            easyConnectStatus = 12;
            Notification notification = NotificationHelper.getInstance().buildAndNotify(params, 1005);

            VpnApiWrapper.getInstance().startForeground(notification, 1005);

            // Connection type 15 also posts notification 1011 with the insufficient-points text
            // and the get-points button.
            if (currentConnection != null && 15 == currentConnection.connectionType) {
                NotificationHelper.NotificationParams beforeParams = new NotificationHelper.NotificationParams();
                ServerInfo currentServer = RegionManager.instance.loadSavedProfile();
                if (currentServer != null && currentServer.name != null) {
                    beforeParams.title = context.getString(R.string.vpn_noti_ac_insufficient_points_title, currentServer.name);
                }

                beforeParams.subtitle = context.getString(R.string.vpn_noti_ac_insufficient_points_subtitle);
                beforeParams.buttonText = context.getString(R.string.vpn_button_get_points);
                NotificationHelper.getInstance().buildAndNotify(beforeParams, 1011);
            }
        }

    }

    /**
     * Shows error or message UI, switching to the main thread first when called from another
     * thread.
     */
    public static final class UiNotifier {
        public static void showErrorWithCode(final Context context, final String text, final int errorCode, final boolean useDialog) {
            // Shows nothing when the context is null, the text is empty or the code is 0.
            if (context != null && !TextUtils.isEmpty(text) && errorCode != 0) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    showErrorOnMain(context, text, errorCode, useDialog);
                    return;
                }

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorOnMain(context, text, errorCode, useDialog);
                    }
                });
            }
        }

        /**
         * Inside the app, or when a dialog is asked for, it shows a long toast with the
         * insufficient-points title resource. Otherwise it starts the quick-connect error activity
         * with the text and the code.
         */
        static void showErrorOnMain(Context context, String text, int errorCode, boolean useDialog) {
            boolean inApp = PrefHelper.getInstance().getBoolean("is_vpn_in_foreground", false);

            closeSystemDialogs(context);
            if (inApp || useDialog) {
                ToastCompat.makeText(context, context.getString(R.string.vpn_floating_window_Insufficient_points_title), Toast.LENGTH_LONG).show();
            } else {
                VPNQuickConnectErrorActivity.startWithServer(context, text, errorCode);
            }
        }

        public static void showMessage(final Context context, final String text) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showMessageInternal(context, text, false);
                return;
            }

            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessageInternal(context, text, false);
                }
            });
        }

        /**
         * Inside the app, or when a dialog is asked for, the text is shown as a long toast.
         * Otherwise the quick-connect error activity is started with the text as its title.
         */
        static void showMessageInternal(Context context, String text, boolean useDialog) {
            boolean inApp = PrefHelper.getInstance().getBoolean("is_vpn_in_foreground", false);

            closeSystemDialogs(context);
            if (inApp || useDialog) {
                ToastCompat.makeText(context, text, Toast.LENGTH_LONG).show();
            } else if (!inApp) {
                VPNQuickConnectErrorActivity.startWithTitle(context, text);
            }
        }

        /**
         * Closes the system dialogs before the error UI is shown; any exception from the broadcast
         * is ignored.
         */
        private static void closeSystemDialogs(Context context) {
            try {
                Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                context.sendBroadcast(intent);
            } catch (final Exception ignored) {

            }
        }
    }

}
