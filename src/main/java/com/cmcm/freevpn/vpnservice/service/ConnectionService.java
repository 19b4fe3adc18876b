/*
 * Runs VPN connect and disconnect requests as an Android service that is both started and bound.
 * onStartCommand reads the extras written by connectIntent or disconnectIntent. It may check VPN
 * consent, the network and quota, and then calls startConnection. startConnection cancels earlier
 * work and launches two RxJava chains in parallel: a connectivity probe, and a config fetch that
 * builds and selects a connection profile. currentRequestId keeps replaced sessions out of both
 * chains. State lives in the ConnectionInfoManager singleton, which the binder exposes; state
 * changes return through the FullStatusListener methods to a static main-looper handler, which
 * broadcasts them to registered remote callbacks once onCreate has set its service reference.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.cmcm.freevpn.ConnectionInfoCallback;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.RemoteConnectInterface;
import com.cmcm.freevpn.UserPlanInfoUpdateRemoteCallback;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.accountplan.UserPlanService;
import com.cmcm.freevpn.advertise.AdScheduler;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.VPNConfig;
import com.cmcm.freevpn.connectivity.ConnectionProbe;
import com.cmcm.freevpn.connectivity.ConnectionResult;
import com.cmcm.freevpn.connectivity.ProbeException;
import com.cmcm.freevpn.permission.PermissionPoller;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.ConnectionErrorEvent;
import com.cmcm.freevpn.report2.NotiEvent;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.MiuiUtils;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;
import com.cmcm.freevpn.vpnservice.ConnectionCache;
import com.cmcm.freevpn.vpnservice.VpnApiWrapper;
import com.cmcm.freevpn.vpnservice.VpnConnectionInfo;
import com.cmcm.freevpn.vpnservice.listener.FullStatusListener;
import com.vm.shadowsocks.core.LocalVpnService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Manages the full lifecycle of a VPN connection:
 * fetching config, handshaking ovpn, maintaining the session, and cleanup.
 *
 * <p>Driven by intents — callers build an intent with
 * {@link #connectIntent(Context, String, int, int, int, int, int)} or
 * {@link #disconnectIntent(Context, int)} and deliver it via {@code startService()}.
 */
public class ConnectionService extends Service
        implements FullStatusListener {

    // ------------------------------------------------------------------
    // Static constants
    // ------------------------------------------------------------------

    private static boolean logEnabled = true;

    // ------------------------------------------------------------------
    // Instance fields
    // ------------------------------------------------------------------

    private Handler handler;
    /**
     * Assigned in onCreate to the application instance, not to this service. showToast,
     * VpnService.prepare and the string lookups all read it.
     */
    Context context;

    // Intent action / extra keys
    private static final String ACTION_COMMAND = "com.cmcm.freevpn.SERVICE_ACTION";
    /**
     * Extra that holds the command code. onStartCommand reads it with default 0, which matches no
     * branch. Besides the two values below it also handles a literal 39, which neither builder
     * here writes.
     */
    private static final String EXTRA_COMMAND = "command";

    /**
     * Command values written by the two builders below. Any EXTRA_COMMAND value other than these
     * and 39 makes onStartCommand return START_STICKY with no action beyond the wrapper release.
     */
    private static final int ACTION_COMMAND_START = 1;
    private static final int ACTION_COMMAND_STOP = 2;

    /**
     * Extra keys shared by the builders and onStartCommand. Each read supplies its own default,
     * for example playType -1, connectReason 6, connectSource 1 and disconnectReason 6, so a
     * missing key yields that default instead of failing.
     */
    private static final String EXTRA_REGION_ID = "regionId";
    private static final String EXTRA_SERVER_NAME = "serverName";
    private static final String EXTRA_PLAY_TYPE = "playType";
    private static final String EXTRA_CONNECT_REASON = "connectReason";
    private static final String EXTRA_CONNECT_SOURCE = "connectSource";
    private static final String EXTRA_SERVER_TYPE = "serverType";
    private static final String EXTRA_DISCOUNT_SCORE = "discountScore";
    private static final String EXTRA_FROM_NOTI = "fromNoti";
    /**
     * Written as a byte and read with getByteExtra, so it must stay a byte: an extra of any other
     * type makes the read return the default 0.
     */
    private static final String EXTRA_SCENE = "scene";
    private static final String EXTRA_APP = "app";
    private static final String EXTRA_DISCONNECT_REASON = "disconnectReason";
    private static final String EXTRA_CANCEL_VIA_USER = "cancelViaUser";

    // Frequently-used handler message types
    private static final int MSG_REBUILD = 100;

    /**
     * Build an intent to connect via cloud nodes.
     *
     * @param regionId       region id of the server to request
     * @param playType       plan type to request
     * @param connectReason  reason for this connection
     * @param connectSource  initiator code for this connection
     * @param serverType     server type of the region
     * @param discountScore  score required by the region
     */

    public static Intent connectIntent(Context src, String regionId, int playType, int connectReason,
                                       int connectSource, int serverType, int discountScore) {
        // Builds an explicit intent whose action and EXTRA_COMMAND route onStartCommand to its
        // connect branch. connectSource then decides whether the consent, network and quota checks
        // run (11, 14, 15) and whether startConnection records a new SessionSummary.
        Intent intent = new Intent(src, ConnectionService.class);
        intent.setComponent(new ComponentName(src, ConnectionService.class));
        intent.setAction(ACTION_COMMAND);
        intent.putExtra(EXTRA_COMMAND, ACTION_COMMAND_START);
        intent.putExtra(EXTRA_REGION_ID, regionId);
        intent.putExtra(EXTRA_PLAY_TYPE, playType);
        intent.putExtra(EXTRA_CONNECT_REASON, connectReason);
        intent.putExtra(EXTRA_CONNECT_SOURCE, connectSource);
        intent.putExtra(EXTRA_SERVER_TYPE, serverType);
        intent.putExtra(EXTRA_DISCOUNT_SCORE, discountScore);

        // These three are fixed for every intent built here. Because fromNoti is false, the scene
        // event 10 in onStartCommand is not reported for these intents, and scene 0 and the empty
        // app end up in the session's disconnectReason and disconnectDetail.
        intent.putExtra(EXTRA_FROM_NOTI, false);
        intent.putExtra(EXTRA_SCENE, (byte) 0);
        intent.putExtra(EXTRA_APP, "");

        if (!TextUtils.isEmpty(null)) {
            intent.putExtra(EXTRA_SERVER_NAME, (String) null);
        }
        return intent;
    }

    /**
     * Build an intent to disconnect the active VPN connection.
     *
     * @param reason  disconnect reason code
     */
    public static Intent disconnectIntent(Context src, int reason) {
        // Builds the stop command. cancelViaUser is always true here, so onStartCommand also
        // pauses the current session, marks error 1 and resets the auto-connect timer; a reason of
        // 22 additionally reports scene event 11.
        Intent intent = new Intent(src, ConnectionService.class);
        intent.setComponent(new ComponentName(src, ConnectionService.class));
        intent.setAction(ACTION_COMMAND);
        intent.putExtra(EXTRA_COMMAND, ACTION_COMMAND_STOP);
        intent.putExtra(EXTRA_DISCONNECT_REASON, reason);
        intent.putExtra(EXTRA_CANCEL_VIA_USER, true);
        return intent;
    }

    /**
     * Binder handed to every client by onBind. Its methods read from or forward to the
     * ConnectionInfoManager, UserPlanService and VpnApiWrapper singletons, so results reflect
     * process-wide state rather than fields of this service.
     */
    private final RemoteConnectInterface.RemoteConnectStub binder = new RemoteConnectInterface.RemoteConnectStub() {
        // Returns four values in a fixed order: downBytes, upBytes, downSpeed, upSpeed. Clients
        // index the array by that order.
        @Override
        public final long[] getTrafficStats() {
            ConnectionInfoManager state = ConnectionInfoManager.getInstance();
            return new long[]{state.downBytes, state.upBytes, state.downSpeed, state.upSpeed};
        }

        @Override
        public final int getState() {
            return ConnectionInfoManager.getInstance().state;
        }

        // Gives milliseconds since connectTime while the manager's state is 7, and 0 in any other
        // state. For example, a connectTime set 60000 ms ago returns 60000.
        @Override
        public final long getElapsedTime() {
            ConnectionInfoManager state = ConnectionInfoManager.getInstance();
            return state.state == 7 ? System.currentTimeMillis() - state.connectTime : 0L;
        }

        @Override
        public final boolean isConnected() {
            return ConnectionInfoManager.getInstance().isNetReady();
        }

        // Reports the manager's reconnecting flag. startConnection sets it true before its chains
        // start, and the check chain's failure paths set it false.
        @Override
        public final boolean isRunning() {
            return ConnectionInfoManager.getInstance().isReconnecting();
        }

        // Reads firstAttemptFlag of the manager's current VpnSession and returns false when no
        // session is set.
        @Override
        public final boolean isPaused() {
            VpnSession vpnSession = ConnectionInfoManager.getInstance().currentConnection;
            return vpnSession != null ? vpnSession.firstAttemptFlag : false;
        }

        @Override
        public final String getServerAddress() {
            return ConnectionInfoManager.getInstance().getServerAddress();
        }

        // Returns the current server name from a static getter. The two speed methods below
        // likewise return the static current-server download and upload rates.
        @Override
        public final String getStatusMessage() {
            ConnectionInfoManager.getInstance();
            return ConnectionInfoManager.getCurrentServerName();
        }

        @Override
        public final double getDownloadSpeed() {
            ConnectionInfoManager.getInstance();
            return ConnectionInfoManager.getCurrentServerDownloadRate();
        }

        @Override
        public final double getUploadSpeed() {
            ConnectionInfoManager.getInstance();
            return ConnectionInfoManager.getCurrentServerUploadRate();
        }

        // Ignores its argument. Only when a file named cmvpn_debug_enable_test_reconn exists in
        // the public Downloads directory does it post handleCodeMessage(11) with an empty message
        // to the manager's main handler, 5000 ms later.
        @Override
        public final void setTimeout(int timeout) {
            final ConnectionInfoManager connectionInfoManager = ConnectionInfoManager.getInstance();
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if ((new File(downloads, "cmvpn_debug_enable_test_reconn")).exists()) {
                Handler mainHandler = connectionInfoManager.mainHandler;
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        connectionInfoManager.handleCodeMessage(11, "");
                    }
                };
                mainHandler.postDelayed(runnable, 5000L);
            }
        }

        // Refreshes notifications for mode codes 2000 to 2003; other codes do nothing. Mode 2000
        // checks the connection_noti_switch preference (default true). When it is on, 2000 cancels
        // the pending delayedDisconnectTask and, in state 7, shows status notification 25 if a
        // current record exists and otherwise refreshes 25. When it is off, 2000 refreshes 25 only
        // in state 7. Modes 2001 and 2002 refresh with the current state unless it is 7, and 2003
        // always refreshes.
        @Override
        public final void setMode(int mode) {
            ConnectionInfoManager connectionInfoManager = ConnectionInfoManager.getInstance();
            if (mode == 2000) {
                if (PrefHelper.getInstance().getBoolean("connection_noti_switch", true)) {
                    connectionInfoManager.mainHandler.removeCallbacks(connectionInfoManager.delayedDisconnectTask);
                    if (connectionInfoManager.state == 7) {
                        if (connectionInfoManager.currentRecord != null) {
                            connectionInfoManager.showStatusNotification(25);
                        } else {
                            connectionInfoManager.refreshNotification(25);
                        }
                    }
                } else {
                    if (connectionInfoManager.state == 7) {
                        connectionInfoManager.refreshNotification(25);
                    }
                }
            } else if (mode == 2001) {
                PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false);
                if (connectionInfoManager.state != 7) {
                    connectionInfoManager.refreshNotification(connectionInfoManager.state);
                }
            } else if (mode == 2003) {
                connectionInfoManager.refreshNotification(connectionInfoManager.state);
            } else if (mode == 2002) {
                if (connectionInfoManager.state != 7) {
                    connectionInfoManager.refreshNotification(connectionInfoManager.state);
                }
            }
        }

        // Passes any code and value straight to handleCodeMessage. startConnection uses the same
        // entry with codes 51, 59 and 60.
        @Override
        public final void setConfig(int param, String value) {
            ConnectionInfoManager.getInstance().handleCodeMessage(param, value);
        }

        // This method and the following plan and quota methods, up to getMaxRetries, each forward
        // exactly one call to the UserPlanService singleton and pass the argument unchecked. Read
        // each body to see which plan or quota call it makes.
        @Override
        public final int getSessionCount() {
            return UserPlanService.getInstance().getCurrentPlan();
        }

        @Override
        public final void setCurrentPlan(int param) {
            UserPlanService.getInstance().setCurrentPlan(param);
        }

        @Override
        public final int getRouteCount(int param) {
            return UserPlanService.getInstance().switchPlan(param);
        }

        @Override
        public final void setProtocol(int param) {
            UserPlanService.getInstance().setTotalQuota(param);
        }

        @Override
        public final int getErrorCode() {
            return UserPlanService.getInstance().getTotalQuota();
        }

        @Override
        public final void setRetryLimit(int param) {
            UserPlanService.getInstance().consumeQuota(param);
        }

        @Override
        public final void setPriority(int param) {
            UserPlanService.getInstance().addQuota(param);
        }

        @Override
        public final void setPort(int param) {
            UserPlanService.getInstance().setTodayGainedQuota(param);
        }

        @Override
        public final int getMaxRetries() {
            return UserPlanService.getInstance().getTodayGainedQuota();
        }

        // Only calls VpnApiWrapper.cancelFetch with the given name and port. The check chain makes
        // the same call after it stores a config. Nothing here starts a connection.
        @Override
        public final void connect(String serverName, int port) {
            VpnApiWrapper.getInstance().cancelFetch(serverName, port);
        }

        // Null callbacks are ignored. RemoteCallbackList refuses a binder that is already
        // registered and drops clients whose process dies. Registered clients receive messages 100
        // and 101 through ConnectionHandler.
        @Override
        public final void registerCallback(ConnectionInfoCallback callback) {
            if (callback != null) {
                statusCallbacks.register(callback);
            }
        }

        @Override
        public final void unregisterCallback(ConnectionInfoCallback callback) {
            if (callback != null) {
                statusCallbacks.unregister(callback);
            }
        }

        // Plan callbacks get onPlanUpdated for message 102, posted by onConnected, and
        // onPlanExpired for message 103, posted by onDisconnected.
        @Override
        public final void registerPlanCallback(UserPlanInfoUpdateRemoteCallback callback) {
            if (callback != null) {
                lifecycleCallbacks.register(callback);
            }
        }

        @Override
        public final void unregisterPlanCallback(UserPlanInfoUpdateRemoteCallback callback) {
            if (callback != null) {
                lifecycleCallbacks.unregister(callback);
            }
        }
    };

    // ------------------------------------------------------------------
    // Inner class: ErrorResult
    // ------------------------------------------------------------------

    static final class ErrorResult {

        /**
         * Set true by every mapping branch in toErrorResult. It stays false only for a
         * RetrofitException of none of the four handled kinds whose message lacks the host text,
         * and then the check chain skips logEvent.
         */
        public boolean success;
        /**
         * Always 1 when set. It is passed as the event type to VpnSession.logEvent.
         */
        public int errorType;
        /**
         * Event code. 579 comes from the host-resolution message, 700 to 704 from cloud detail
         * codes, and 500 plus the HTTP status for statuses of 300 or more. 710, 720 and 730 come
         * from the other RetrofitException kinds, and 745 from anything else.
         */
        public int errorCode;
        /**
         * Holds an empty string, a detail code, or the sanitized exception message, which may be
         * prefixed with the HTTP status and ##.
         */
        public String errorMessage;
        /**
         * True only for cloud detail code 3. The check chain copies it into
         * session.isConnectingFlag, and that makes its subscriber stop with 56 and then 53.
         */
        public boolean needsLogin;

        /**
         * Private, so within this class only toErrorResult creates instances.
         */
        private ErrorResult() {
        }

    }

    /**
     * Returns the same binder instance for every bind intent, so all clients share the
     * singleton-backed state it exposes.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Releases the VpnApiWrapper on every call, before the intent is examined. A null intent, as
     * delivered on a sticky restart, or a foreign action returns START_STICKY with no other
     * effect. Connect and stop commands also return START_STICKY unless an early check returns
     * START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent buildIntent, int flags, int startId) {
        VpnApiWrapper.getInstance().release();
        if (buildIntent == null || buildIntent.getAction() == null || !buildIntent.getAction().equals(ACTION_COMMAND)) {
            return START_STICKY;
        }
        int command = buildIntent.getIntExtra(EXTRA_COMMAND, 0);
        if (command == ACTION_COMMAND_START) {
            String regionId = buildIntent.getStringExtra(EXTRA_REGION_ID);
            String serverName = buildIntent.getStringExtra(EXTRA_SERVER_NAME);
            int playType = buildIntent.getIntExtra(EXTRA_PLAY_TYPE, -1);
            // Defaults used when a key is absent. connectIntent writes all of these numeric and
            // boolean extras, so the defaults apply only to intents built elsewhere.
            int connectReason = buildIntent.getIntExtra(EXTRA_CONNECT_REASON, 6);
            int connectSource = buildIntent.getIntExtra(EXTRA_CONNECT_SOURCE, 1);
            int serverType = buildIntent.getIntExtra(EXTRA_SERVER_TYPE, 0);
            int discountScore = buildIntent.getIntExtra(EXTRA_DISCOUNT_SCORE, 0);
            boolean fromNoti = buildIntent.getBooleanExtra(EXTRA_FROM_NOTI, false);
            // Sources 11, 14 and 15 go through the consent, network and quota checks before
            // connecting. All other sources go straight to startConnection.
            if (connectSource == 11 || connectSource == 14 || connectSource == 15) {
                if (connectSource == 11 && fromNoti) {
                    reportSceneEvent((byte) 10);
                }

                Intent prepareIntent = null;
                try {
                    // VpnService.prepare returns an Intent when the user has not yet granted VPN
                    // consent and null when consent already exists. A thrown exception is
                    // swallowed, which leaves prepareIntent null, and the code continues as if
                    // consent existed.
                    prepareIntent = VpnService.prepare(context);
                } catch (Exception ex) {
                }
                // When consent is still needed, the auto-connect UI shows connecting, system
                // dialogs are closed, and the main activity opens with entry_from 50 and the
                // source. The service does not connect in this call.
                if (prepareIntent != null) {
                    AutoConnectController.getInstance().showConnecting();
                    ActivityUtils.sendCloseSystemDialogs(FreeVPNApplication.getInstance());
                    Intent intent1 = new Intent(this, MainActivityPagerSlidingTab.class);
                    intent1.putExtra("entry_from", 50);
                    intent1.putExtra(EXTRA_CONNECT_SOURCE, connectSource);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityUtils.startActivitySafely(this, intent1);
                    return START_NOT_STICKY;
                }
            }

            byte scene = buildIntent.getByteExtra(EXTRA_SCENE, (byte) 0);

            String app = buildIntent.getStringExtra(EXTRA_APP);
            // app may be absent in intents from other senders, so a null is normalised to an empty
            // string before it reaches startConnection and the session.
            if (app == null) {
                app = "";
            }

            if (connectSource == 11 || connectSource == 14 || connectSource == 15) {
                // 本地断网检测
                if (!NetworkUtil.isNetworkConnected(FreeVPNApplication.getInstance())) {
                    // With no network, sources 14 and 15 report auto-connect state 61. When
                    // MiuiUtils.isMiui() is false they show a toast and stop. Source 11, and
                    // sources 14 or 15 when isMiui() is true, fall through to the UiNotifier
                    // message below.
                    if (connectSource == 14 || connectSource == 15) {
                        AutoConnectController.getInstance().onStateChanged(61);
                        if (!MiuiUtils.isMiui()) {
                            showToast(context.getResources().getString(R.string.vpn_mainpage_no_internet));
                            return START_NOT_STICKY;
                        }
                    }
                    ConnectionInfoManager.UiNotifier.showMessage(this, getString(R.string.vpn_mainpage_no_internet));
                    return START_NOT_STICKY;
                }
                // When local quota is below the region's discountScore, shortage is the
                // difference; for example, quota 3 and score 10 give 7. Source 11 shows that
                // shortage and stops. Sources 14 and 15 instead retry with RegionManager's optimal
                // profile, or report 61 and show the shortage when there is none.
                int localQuota = UserPlanService.getInstance().getTotalQuota();
                if (localQuota < discountScore) {
                    int shortage = discountScore - localQuota;
                    if (connectSource == 11) {
                        ConnectionInfoManager.UiNotifier.showErrorWithCode(this, serverName, shortage, false);
                        return START_NOT_STICKY;
                    } else if (connectSource == 14 || connectSource == 15) {
                        ServerInfo bestNode = RegionManager.instance.getOptimalProfile();
                        if (bestNode != null) {
                            RegionManager.instance.saveProfile(bestNode);
                            // The fallback uses the node name as the region id, playType 0 and
                            // source 15, even when the request came with source 14. The node's
                            // priority group and cost stand in as serverType and discountScore.
                            startConnection(bestNode.name, 0, connectReason, (byte) 15, bestNode.getPriorityGroup(), bestNode.getCost(), scene, app);
                            return START_NOT_STICKY;
                        } else {
                            AutoConnectController.getInstance().onStateChanged(61);
                            ConnectionInfoManager.UiNotifier.showErrorWithCode(this, serverName, shortage, true);
                            return START_NOT_STICKY;
                        }
                    }
                    return START_NOT_STICKY;
                }
            }

            // The int source is narrowed to a byte here, so source codes must stay within -128 to
            // 127 to reach the session unchanged.
            startConnection(regionId, playType, connectReason, (byte) connectSource, serverType, discountScore, scene, app);
        } else if (command == 39) {
            // Usage-access request (intent.VpnServiceIntents): polls until granted, then runs its action.
            PermissionPoller.startPolling(buildIntent);
        } else if (command == ACTION_COMMAND_STOP) {
            // Stop path. Intents from disconnectIntent always set cancelViaUser; other senders
            // default to false and skip the user-cancel steps.
            boolean isFromUser = buildIntent.getBooleanExtra(EXTRA_CANCEL_VIA_USER, false);
            int reason = buildIntent.getIntExtra(EXTRA_DISCONNECT_REASON, 6);
            int currentState = ConnectionInfoManager.getInstance().state;
            // In state 7 the disconnect reason is recorded through setConnectionGrade before
            // anything is cancelled.
            if (currentState == 7) {
                ConnectionInfoManager.getInstance().setConnectionGrade(reason);
            } else {
                currentState = ConnectionInfoManager.getInstance().state;
            }
            // Cancel any sessions in pause state
            cancelPending();
            // A user cancel also pauses the current session, marks error 1 and resets the
            // auto-connect timer. These steps run after cancelPending has already cleared
            // currentRequestId and disposed both chains.
            if (isFromUser) {
                if (logEnabled) {
                    DebugLog.logEssential("connlog:clickcancel by user");
                }
                ConnectionInfoManager.getInstance().pauseCurrent();
                ConnectionInfoManager.getInstance().markConnectionError(1);
                AutoConnectController.resetAutoConnectTimer();
            }
            if (reason == 22) {
                reportSceneEvent((byte) 11);
            }
            buildIntent.getStringExtra("shortcutProfileUUID");
            // Lets the manager run cleanup for whatever state it is in after the cancels above.
            resetStatus();

            // A failure in AdScheduler.refreshAutoConnect is printed and ignored, so it does not
            // change the START_STICKY result.
            try {
                AdScheduler.refreshAutoConnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return START_STICKY;
    }

    /**
     * Reports a connection scene event.
     */

    private static void reportSceneEvent(final byte sceneType) {
        // Sends a NotiEvent with the given scene code. onStartCommand uses 10 for a notification
        // connect with source 11, and 11 for a stop with reason 22.
        new NotiEvent(sceneType).send();
    }

    /**
     * Called by ConnectionInfoManager. State 7 first disposes the probe chain, so its pending
     * handlers no longer run. States 54 and 55 are not forwarded; every other state, 7 included,
     * is posted as MSG_REBUILD with state, subState and message for ConnectionHandler to
     * broadcast. States 14 and 17 additionally stop with reason 23, after the message is queued.
     */
    @Override
    public final void onStateChanged(int state, int subState, String message) {
        boolean shouldNotify = true;
        VpnApiWrapper.getInstance();
        if (state == 7) {
            cancelConnectSubscription();
        } else if (state == 55) {
            shouldNotify = false;
        } else if (state == 54) {
            shouldNotify = false;
        }
        if (shouldNotify) {
            Message msg = mainHandler.obtainMessage(MSG_REBUILD);
            msg.arg1 = state;
            msg.arg2 = subState;
            msg.obj = message;
            msg.sendToTarget();
        }
        if (state == 14 || state == 17) {
            ConnectionInfoManager.getInstance().stopWithReason(23);
        }
    }

    /**
     * Queues startConnection on the main-looper handler with playType 0, scene 0 and an empty app
     * name. The request is dropped while handler is still null, before onCreate. Posting runs the
     * connect, including its blocking settle wait, on the main thread after the current message.
     */
    final void postConnect(final String serverId, final int connectReason, final byte connectSource,
                           final int serverType, final int discountScore) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    startConnection(serverId, 0, connectReason, connectSource, serverType, discountScore, (byte) 0, "");
                }
            });
        }
    }

    /**
     * A session end is broadcast as message 101, which ConnectionHandler turns into
     * onConnectionCleared for the status callbacks. onConnected and onDisconnected below post 102
     * and 103 for the plan callbacks.
     */
    @Override
    public final void onSessionEnded() {
        VpnApiWrapper.getInstance();
        postBroadcast(101);
    }

    @Override
    public final void onConnected() {
        postBroadcast(102);
    }

    @Override
    public final void onDisconnected() {
        postBroadcast(103);
    }

    /**
     * Waits up to three seconds for the current session to reach a settled state.
     */

    private static void waitForStableState() {
        // Captures the current session, calls resetStatus, and then loops on the calling thread
        // for at most 3000 ms. The loop ends when that session's lastState is final or is one of
        // 7, 20, 52 or 17. With no current session it returns right after the reset.
        VpnSession currentSession = ConnectionInfoManager.getInstance().getCurrentConnection();
        long start = System.currentTimeMillis();
        resetStatus();
        if (currentSession != null) {
            while (System.currentTimeMillis() - start < 3000L
                    && !VpnStateNames.isFinalState(currentSession.lastState)
                    && currentSession.lastState != 7
                    && currentSession.lastState != 20
                    && currentSession.lastState != 52
                    && currentSession.lastState != 17) {
            }
        }
    }

    // Helper method
    private void showToast(final String message) {
        // Posts the toast to the main looper, so the probe chain can call it from its worker
        // thread. The message is dropped while handler is null. The toast uses the application
        // context held in the context field.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    ToastCompat.makeText(ConnectionService.this.context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Starts a new connect attempt and supersedes any earlier one. The steps run in order: record
     * a SessionSummary for listed sources, grade or fail the previous session, cancelPending,
     * waitForStableState, build the VpnSession, publish its sessionId as currentRequestId, then
     * launch the probe and check chains. Publishing must come after cancelPending clears the old
     * id and before the chains compare against it.
     */
    final void startConnection(final String regionId, final int playType, int connectReason, byte connectSource,
                               int serverType, int discountScore, byte scene, String app) {
        if (logEnabled) {
            DebugLog.logEssential("connlog:rid:" + regionId + ", source:" + (int) connectSource + ", score:" + discountScore);
        }
        // Only these sources replace the current SessionSummary. Other sources, such as 4, 5, 6
        // and 16, keep the summary of the earlier request.
        if (connectSource == 1
                || connectSource == 2
                || connectSource == 3
                || connectSource == 8
                || connectSource == 11
                || connectSource == 14
                || connectSource == 15) {
            SessionSummary profile = new SessionSummary();
            profile.lastActiveStartTime = System.currentTimeMillis();
            profile.discountScore = discountScore;
            profile.regionId = regionId;
            profile.serverType = serverType;
            profile.connectionType = scene;
            profile.lastMessage = app;
            ConnectionInfoManager.getInstance().setCurrentProfile(profile);
        }

        // prevState is read before anything is cancelled. In state 7, reasons 4, 5 and 6 are
        // recorded as the connection grade. In any other state, reasons 4 and 5 pause the current
        // session and mark that reason as its error.
        int prevState = ConnectionInfoManager.getInstance().state;
        if (prevState == 7) {
            if (connectReason == 5 || connectReason == 4 || connectReason == 6) {
                ConnectionInfoManager.getInstance().setConnectionGrade(connectReason);
            }
        } else {
            if (connectReason == 5 || connectReason == 4) {
                ConnectionInfoManager.getInstance().pauseCurrent();
                ConnectionInfoManager.getInstance().markConnectionError(connectReason);
            }
        }

        // Cancel any sessions in pause state
        cancelPending();
        // Wait for the current session to settle
        waitForStableState();
        // Runs only after cancelPending and the settle wait, so the old session is marked paused
        // once both of its chains are gone.
        ConnectionInfoManager.getInstance().markCurrentPaused();
        boolean newSession = false;
        // Sources 4 and 6 show the vpn_toast_connection_drop_reconnecting toast and give the new
        // session vpnStarted true.
        if (connectSource == 4) {
            showToast(context.getResources().getString(R.string.vpn_toast_connection_drop_reconnecting));
            newSession = true;
        } else if (connectSource == 6) {
            showToast(context.getResources().getString(R.string.vpn_toast_connection_drop_reconnecting));
            newSession = true;
        }
        // Field mapping the chains rely on. connectionStatus holds playType and becomes the
        // config's request plan type. subState holds serverType. errorCode holds connectReason and
        // becomes profile.connectReason. connectionType holds the source and selects the probe's
        // UI reaction. state holds discountScore and is the second getConfig argument.
        // disconnectReason and disconnectDetail hold scene and app.
        final VpnSession session = new VpnSession();
        session.vipSessionId = ConnectionInfoManager.getInstance().getCurrentProfileName();
        // The service instance serves as the monitor that the last check-chain stage synchronizes
        // on.
        session.lock = this;
        session.regionId = regionId;
        session.connectionStatus = playType;
        session.subState = serverType;
        session.errorCode = connectReason;
        session.connectionType = connectSource;
        session.state = discountScore;
        session.disconnectReason = scene;
        session.disconnectDetail = app;
        if (connectSource == 16) {
            session.sessionCounted = true;
        }
        session.vpnStarted = newSession;

        // lastSeenBytes is the start delay in milliseconds for both chains. It is 1000 when the
        // previous state was 7, and a random 500 to 999 for sources 4, 5 and 6 (nextInt(500) gives
        // 0 to 499, plus 500). Otherwise it keeps VpnSession's initial value.
        if (prevState == 7) {
            session.lastSeenBytes = 1000L;
            session.lastSeenTime = 0L;
        } else if (connectSource == 4 || connectSource == 5 || connectSource == 6) {
            Random random = new Random();
            session.lastSeenBytes = random.nextInt(500) + 500;
            session.lastSeenTime = 0L;
        }

        ConnectionInfoManager.getInstance().setCurrentConnection(session);
        // Published before either chain runs. Later stages compare their session with this value,
        // so work for a replaced or cancelled session is dropped.
        currentRequestId = session.sessionId;
        // Before the chains start, code 51 is sent with the region and the net-ready and
        // reconnecting flags are raised. The check chain's failure paths lower them again.
        ConnectionInfoManager.getInstance().handleCodeMessage(51, regionId);
        ConnectionInfoManager.getInstance().setNetReady(true);
        ConnectionInfoManager.getInstance().setReconnecting(true);

        // Probe chain: after the start delay it emits the session once, off the main thread, so
        // the blocking probe and the sleep below do not run on the main looper.
        connectSubscription = Observable.just(session)
                .delay(session.lastSeenBytes, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<VpnSession, Observable<VpnSession>>() {
                    @Override
                    public final Observable<VpnSession> apply(VpnSession session) {
                        // Code 59 is sent when the probe starts, and the success handler sends
                        // code 60 once the probe passes.
                        ConnectionInfoManager.getInstance().handleCodeMessage(59, "");

                        ConnectionResult probeResult = null;
                        try {
                            // An InterruptedException is swallowed and leaves probeResult null. A
                            // null result counts as having no failure flags and a latency of 0.
                            probeResult = ConnectionProbe.probeWithFallback(FreeVPNApplication.getInstance());
                        } catch (InterruptedException e) {
                        }

                        long latency = probeResult != null ? probeResult.latencyMs : 0L;

                        // A session replaced by a later startConnection, or cleared by
                        // cancelPending, does nothing here. Returning an empty observable
                        // skips the success handler, so code 60 is not sent.
                        if (!session.matchesSession(currentRequestId)) {
                            return Observable.empty();
                        } else {
                            // Any failure flag fails the attempt. Error event 300 is sent if
                            // NEED_TO_LOGIN is set, else 311, with the latency. Source 11 gets the
                            // no-internet message, while sources 14 and 15 report disconnection
                            // and show a toast. The session is then marked as having reported its
                            // error, and the throw routes to the error consumer.
                            if (probeResult != null && probeResult.hasAnyFlag()) {
                                VpnSession.logEvent(session, 1, 590, "check net fail..");
                                boolean needsLogin = probeResult.hasFlag(ConnectionResult.ProbeFlag.NEED_TO_LOGIN);
                                int errorCode = needsLogin ? 300 : 311;
                                new ConnectionErrorEvent((byte) 11, errorCode, (int) latency, session.regionId).send();
                                if (session.connectionType == 11) {
                                    ConnectionInfoManager.UiNotifier.showMessage(ConnectionService.this, getString(R.string.vpn_mainpage_no_internet));
                                } else if (session.connectionType == 14 || session.connectionType == 15) {
                                    session.reportDisconnected();
                                    showToast(ConnectionService.this.context.getResources().getString(R.string.vpn_toast_ac_unable_to_connect));
                                }
                                session.markReportedError();
                                throw Exceptions.propagate(new ProbeException(probeResult.toString()));
                            } else {
                                new ConnectionErrorEvent((byte) 11, 0, (int) latency, session.regionId).send();
                                // A passing probe is padded to at least 800 ms in total. For
                                // example, latency 300 sleeps 500 ms, while a latency of 800 or
                                // more does not sleep.
                                long waitTime = 800L - latency;
                                if (waitTime > 0L) {
                                    SystemClock.sleep(waitTime);
                                }
                            }
                        }
                        return Observable.just(session);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VpnSession>() {
                    @Override
                    public final void accept(VpnSession session) {
                        if (session != null) {
                            ConnectionInfoManager.getInstance().handleCodeMessage(60, "");
                        }

                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable o) {
                        // A probe failure stops with 61 and any other error with 53. Either way
                        // the check chain is then disposed, so it does not go on to connect the
                        // failed attempt.
                        if (o instanceof ProbeException) {
                            ConnectionInfoManager.getInstance().stopWithReason(61);
                        } else {
                            ConnectionInfoManager.getInstance().stopWithReason(53);
                        }
                        cancelCheckSubscription();
                    }
                });

        // Check chain: after the same delay it fetches the config, builds and registers a
        // connection profile, and selects it. The first two stages catch their own exceptions and
        // pass the session on, so failures there show up as a missing config or profile rather
        // than as an error.
        checkSubscription = Observable.just(session)
                .delay(session.lastSeenBytes, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<VpnSession, VpnSession>() {
                    @Override
                    public final VpnSession apply(VpnSession session) {
                        VPNConfig config = null;
                        Exception lastException = null;
                        try {
                            config = VpnApiWrapper.getInstance().getConfig(session.regionId, session.state);
                        } catch (Exception e) {
                            lastException = e;
                        }
                        try {
                            // Retries with exponential backoff: up to three more getConfig calls
                            // after the first. The first sleep is a random 1000 to 1999 ms and
                            // each later sleep doubles; for example, a start of 1200 ms sleeps
                            // 1200, 2400 and 4800 ms, 8400 ms in all.
                            long delay = new Random().nextInt(1000) + 1000;

                            int maxRetries = 3;
                            int attempt = 0;
                            while (config == null && attempt < maxRetries) {
                                attempt++;
                                SystemClock.sleep(delay);
                                delay *= 2;
                                try {
                                    config = VpnApiWrapper.getInstance().getConfig(session.regionId, session.state);
                                } catch (Exception e) {
                                    lastException = e;
                                }
                            }
                            // When no config arrived, the last fetch exception is rethrown, or a
                            // network RetrofitException is created. Both are caught by the catch
                            // of this same try, so the stage returns the session with config
                            // unset.
                            if (config == null) {
                                VpnSession.logEvent(session, 1, 705, "config null");
                                if (lastException != null) {
                                    throw lastException;
                                } else {
                                    String msg = attempt >= maxRetries ? "get no config after all retry" : "get no config";
                                    throw RetrofitException.networkError(new IOException(msg));
                                }
                            }
                            config.setRequestPlanType(session.connectionStatus);
                            config.setRequestRegionId(session.regionId);
                            session.config = config;
                            // After the config is stored, cancelFetch is called with the same
                            // region and score arguments that getConfig received.
                            VpnApiWrapper.getInstance().cancelFetch(session.regionId, session.state);
                        } catch (Exception ex) {
                            // Errors are mapped by toErrorResult. needsLogin becomes
                            // isConnectingFlag, and logEvent runs only when the mapping set
                            // success.
                            ErrorResult errorResult = toErrorResult(ex);
                            session.isConnectingFlag = errorResult.needsLogin;
                            if (errorResult.success) {
                                VpnSession.logEvent(session, errorResult.errorType, errorResult.errorCode, errorResult.errorMessage);
                            }
                        }
                        return session;
                    }

                })
                .map(new Function<VpnSession, VpnSession>() {
                    @Override
                    public final VpnSession apply(VpnSession session) {
                        // Builds a profile from the stored config: ovpn text, region, the session
                        // UUID, download and upload limits as doubles, a shadowsocks flag that is
                        // true when a URL exists, and DNS relay when its value is non-zero. Any
                        // exception is swallowed and the session passes on as it is, so the
                        // subscriber's profile checks decide the outcome.
                        try {
                            VPNConfig config = session.config;
                            if (config != null) {
                                String region = config.getRegion();
                                String ovpnConfig = config.getOvpn();
                                boolean hasShadowsocks = config.getShadowsocksUrl() != null;
                                String shadowsocksUrl = config.getShadowsocksUrl();
                                VpnConnectionInfo profile = VpnApiWrapper.getInstance().connect(ovpnConfig, region, session.sessionUuid,
                                        config.getDownloadLimit().doubleValue(), config.getUploadLimit().doubleValue(),
                                        hasShadowsocks, shadowsocksUrl, config.getDnsRelay().intValue() != 0);
                                VpnApiWrapper.getInstance().updateInfoWithRegion(profile, config.getId(), config.getPwd());
                                if (profile != null) {
                                    profile.requestRegionId = session.regionId;
                                    profile.requestMode = session.connectionStatus;
                                    profile.regionId = config.getRegion();
                                    profile.serverIp = config.getRemoteIp();
                                    profile.vipMode = false;
                                }
                                session.setProfile(profile);
                            }
                        } catch (Exception ex) {
                        }
                        return session;
                    }
                })
                .map(new Function<VpnSession, VpnSession>() {
                    @Override
                    public final VpnSession apply(VpnSession session) {

                        // Only the newest request may register its profile. currentRequestId is
                        // null or empty after cancelPending and differs once another
                        // startConnection has run. In those cases the profile is cleared, so the
                        // subscriber treats the session as not connecting.
                        if (!TextUtils.isEmpty(currentRequestId) && session != null &&
                                !TextUtils.isEmpty(session.sessionId) &&
                                currentRequestId.equals(session.sessionId)) {
                            if (session != null && session.getProfile() != null) {
                                synchronized (session.lock) {
                                    VpnConnectionInfo profile = session.getProfile();
                                    if (profile != null) {
                                        profile.vipMode = false;
                                        profile.connectReason = session.errorCode;

                                        ConnectionCache.addConnection(profile);
                                        VpnApiWrapper.getInstance().updateInfo(profile);

                                        // Checked again inside the lock, since currentRequestId
                                        // can change while this thread waits for it. Only a
                                        // still-current session is marked connecting and has its
                                        // profile UUID handed to LocalVpnService and selectServer.
                                        if (session.matchesSession(currentRequestId)) {
                                            session.connectingProfile = true;
                                            session.connectingProfileUuid = profile.uuid.toString();
                                            session.reportConnecting();
                                            ConnectionInfoManager.getInstance().markFirstConnectTime();

                                            if (session.config != null) {
                                                ConnectionInfoManager.getInstance().setCurrentRemark(session.config.getRemoteIp());
                                            }
                                            // profileName records a description of the active
                                            // network at the moment the profile is selected.
                                            session.profileName = ConnectionInfoManager.describeNetwork(
                                                    NetworkUtil.getActiveNetwork(FreeVPNApplication.getInstance()));
                                            LocalVpnService.profileUuid = profile.uuid.toString();
                                            String profileUid = profile.uuid.toString();
                                            VpnApiWrapper.getInstance().selectServer(profileUid);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (session != null) {
                                session.setProfile(null);
                            }
                        }
                        return session;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VpnSession>() {
                    @Override
                    public final void accept(VpnSession session) {
                        // isConnectingFlag comes from needsLogin (detail code 3). That case
                        // disposes the probe chain and stops with 56 and then 53. A session
                        // without a profile, or one not marked connecting, lowers the flags raised
                        // in startConnection and pauses the session.
                        if (session != null && session.isConnectingFlag) {
                            cancelConnectSubscription();
                            ConnectionInfoManager.getInstance().stopWithReason(56);
                            ConnectionInfoManager.getInstance().stopWithReason(53);
                        } else if (session == null || session.getProfile() == null || !session.connectingProfile) {
                            // Stop with 53 only when the probe chain is gone or disposed.
                            // While it still runs, its own handlers decide the outcome.
                            if (connectSubscription == null || connectSubscription.isDisposed()) {
                                ConnectionInfoManager.getInstance().stopWithReason(53);
                            }
                            ConnectionInfoManager.getInstance().setNetReady(false);
                            ConnectionInfoManager.getInstance().setReconnecting(false);

                            ConnectionInfoManager.getInstance().pauseCurrent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable o) {
                        // Errors thrown by the third stage land here and get the same reset as a
                        // session that failed to connect.
                        if (connectSubscription == null || connectSubscription.isDisposed()) {
                            ConnectionInfoManager.getInstance().stopWithReason(53);
                        }
                        ConnectionInfoManager.getInstance().pauseCurrent();
                        ConnectionInfoManager.getInstance().setNetReady(false);
                        ConnectionInfoManager.getInstance().setReconnecting(false);
                    }
                }, new Action() {
                    @Override
                    public final void run() {
                        // Runs on completion after the single emission, a successful one included,
                        // unless the chain was disposed first.
                        ConnectionInfoManager.getInstance().pauseCurrent();
                        ConnectionInfoManager.getInstance().setNetReady(false);
                    }
                });

    }

    /**
     * Maps a {@link Exception} to a {@link ErrorResult}.
     */
    static ErrorResult toErrorResult(Exception exception) {
        // Maps a config-fetch exception to log-event fields. A message containing unable to
        // resolve host first sets 579. That code survives only for a RetrofitException of none of
        // the four handled kinds, because every other branch overwrites it, and a non-Retrofit
        // exception always ends as 745.
        ErrorResult result = new ErrorResult();
        if (!TextUtils.isEmpty(exception.getLocalizedMessage()) && exception.getLocalizedMessage().toLowerCase().contains("unable to resolve host")) {
            result.success = true;
            result.errorType = 1;
            result.errorCode = 579;
            result.errorMessage = "";
        }

        if (exception instanceof RetrofitException) {
            int code = 0;
            RetrofitException retrofitException = (RetrofitException) exception;
            String errorMessage = "";

            if (!TextUtils.isEmpty(exception.getLocalizedMessage())) {
                // The message is made single-line and its dots become underscores; for example,
                // Failed. followed by a newline and Retry becomes Failed_ Retry. Only the NETWORK,
                // TOKEN_EXPIERD and UNEXPECTED results carry this text.
                errorMessage = exception.getLocalizedMessage()
                        .replace("\r", " ")
                        .replace("\n", " ")
                        .replace("\t", " ")
                        .replace(".", "_");
            }

            // For HTTP errors, code stays 0 when there is no response. A failed error-body parse
            // is ignored and treated as no body.
            if (retrofitException.getKind() == RetrofitException.Kind.HTTP) {
                if (retrofitException.getResponse() != null) {
                    code = retrofitException.getResponse().code();
                }

                CloudError apiError = null;
                try {
                    apiError = retrofitException.getErrorBodyAs(CloudError.class);
                } catch (Exception ex) {
                }

                // The http response returned a error body
                if (apiError != null && apiError.getDetailError() != null) {
                    int detailCode = apiError.getDetailError().getCode();
                    // Detail codes 0 to 3 map to 700 to 703. Any other detail code gives 500 plus
                    // the HTTP status when the status is 300 or more (403 gives 903), and
                    // otherwise 704 with the detail code as the message.
                    switch (detailCode) {
                        case 0:
                            result.success = true;
                            result.errorType = 1;
                            result.errorCode = 700;
                            result.errorMessage = "";
                            break;
                        case 1:
                            result.success = true;
                            result.errorType = 1;
                            result.errorCode = 701;
                            result.errorMessage = "";
                            break;
                        case 2:
                            result.success = true;
                            result.errorType = 1;
                            result.errorCode = 702;
                            result.errorMessage = "";
                            break;
                        case 3:
                            result.success = true;
                            result.errorType = 1;
                            result.errorCode = 703;
                            result.errorMessage = "";
                            break;
                        default:
                            if (code >= 300) {
                                result.success = true;
                                result.errorType = 1;
                                result.errorCode = 500 + code;
                                result.errorMessage = "";
                            } else {
                                result.success = true;
                                result.errorType = 1;
                                result.errorCode = 704;
                                result.errorMessage = String.valueOf(detailCode);
                            }
                            break;
                    }
                    if (detailCode == 3) {
                        result.needsLogin = true;
                    }
                } else {
                    // Without a parsed error body, a status of 300 or more gives 500 plus the
                    // status (502 gives 1002). Anything else gives 704, which also covers a
                    // missing response whose code stayed 0.
                    if (code >= 300) {
                        result.success = true;
                        result.errorType = 1;
                        result.errorCode = 500 + code;
                        result.errorMessage = "";
                    } else {
                        result.success = true;
                        result.errorType = 1;
                        result.errorCode = 704;
                        result.errorMessage = "";
                    }
                }
            } else if (retrofitException.getKind() == RetrofitException.Kind.NETWORK) {
                // A network error happened
                if (retrofitException.getResponse() != null) {
                    // NETWORK and UNEXPECTED errors prefix the status when a response exists; for
                    // example, 503 gives 503##message.
                    errorMessage = String.valueOf(retrofitException.getResponse().code()) + "##" + errorMessage;
                }
                result.success = true;
                result.errorType = 1;
                result.errorCode = 710;
                result.errorMessage = errorMessage;
            } else if (retrofitException.getKind() == RetrofitException.Kind.TOKEN_EXPIERD) {
                result.success = true;
                result.errorType = 1;
                result.errorCode = 720;
                result.errorMessage = errorMessage;
            } else if (retrofitException.getKind() == RetrofitException.Kind.UNEXPECTED) {
                // A non-IO error happened
                if (retrofitException.getResponse() != null) {
                    errorMessage = String.valueOf(retrofitException.getResponse().code()) + "##" + errorMessage;
                }
                result.success = true;
                result.errorType = 1;
                result.errorCode = 730;
                result.errorMessage = errorMessage;
            }
        } else {
            result.success = true;
            result.errorType = 1;
            result.errorCode = 745;
            result.errorMessage = "";
        }
        return result;
    }

    /**
     * Invalidates the in-flight request before disposing anything. Clearing currentRequestId first
     * makes any stage already running fail its session check; then the current session is paused
     * and both chains are disposed. The stop path calls it, and so does every startConnection.
     */
    final void cancelPending() {
        currentRequestId = null;
        ConnectionInfoManager.getInstance().pauseCurrent();
        cancelConnectSubscription();
        cancelCheckSubscription();
    }

    private void cancelConnectSubscription() {
        // Disposes only when it is not disposed yet, and only then clears the field.
        if (connectSubscription != null && !connectSubscription.isDisposed()) {
            connectSubscription.dispose();
            connectSubscription = null;
        }
    }

    /**
     * Follows the same rule as cancelConnectSubscription. A chain that finished on its own stays
     * referenced but reports isDisposed, so callers must test isDisposed as well as null.
     */
    private void cancelCheckSubscription() {
        if (checkSubscription != null && !checkSubscription.isDisposed()) {
            checkSubscription.dispose();
            checkSubscription = null;
        }
    }

    /**
     * Hands the manager's current state to the static cleanupForState. The stop path uses it, and
     * so does waitForStableState before each connect.
     */
    private static void resetStatus() {
        int newState = ConnectionInfoManager.getInstance().state;
        ConnectionInfoManager.getInstance();
        ConnectionInfoManager.cleanupForState(newState);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-looper handler used by showToast and postConnect; both drop their work while it is
        // null.
        handler = new Handler(Looper.getMainLooper());
        context = FreeVPNApplication.getInstance();
        // The static handler holds only a weak reference to this service, so it can reach the
        // callback lists without keeping a destroyed service alive. Messages that arrive while the
        // reference is empty are dropped.
        mainHandler.serviceRef = new WeakReference<ConnectionService>(this);
        ConnectionInfoManager controller = ConnectionInfoManager.getInstance();
        controller.refreshNotification(controller.state);
        // The manager receives the wrapper's message, traffic and info events, and this service
        // receives the manager's state changes and the plan service's updates. onDestroy removes
        // each of these registrations.
        VpnApiWrapper.getInstance().addMessageListener(controller);
        VpnApiWrapper.getInstance().addTrafficListener(controller);
        VpnApiWrapper.getInstance().addInfoListener(controller);
        ConnectionInfoManager.getInstance().setConnectionService(this);
        ConnectionInfoManager.getInstance().addListener(this);
        UserPlanService.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        ConnectionInfoManager controller = ConnectionInfoManager.getInstance();
        VpnApiWrapper.getInstance().removeTrafficListener(controller);
        VpnApiWrapper.getInstance().removeMessageListener(controller);
        VpnApiWrapper.getInstance().removeInfoListener(controller);
        ConnectionInfoManager.getInstance().removeListener(this);
        UserPlanService.getInstance().removeListener(this);
        // kill unregisters every remote callback, and later register calls on these lists fail.
        statusCallbacks.kill();
        lifecycleCallbacks.kill();
    }

    /**
     * Static main-looper handler that turns messages 100 to 103 into remote callback broadcasts
     * and ignores any other code.
     */
    static final class ConnectionHandler extends Handler {
        WeakReference<ConnectionService> serviceRef = null;

        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REBUILD:
                case 101:
                case 102:
                case 103:

                    if (serviceRef != null && serviceRef.get() != null) {
                        int status = 0;

                        // Messages 102 and 103 go to plan callbacks as onPlanUpdated and
                        // onPlanExpired; 100 and 101 go to status callbacks.
                        if (102 == msg.what || 103 == msg.what) {

                            RemoteCallbackList cb = serviceRef.get().lifecycleCallbacks;
                            // beginBroadcast and finishBroadcast must pair on this thread, and the
                            // status branch below keeps the same pairing. A RemoteException from
                            // one client is swallowed, so the remaining clients are still called.
                            int idx = cb.beginBroadcast();
                            while (status < idx) {
                                try {
                                    UserPlanInfoUpdateRemoteCallback task = (UserPlanInfoUpdateRemoteCallback) cb.getBroadcastItem(status);
                                    int intVal = msg.what;
                                    if (intVal == 102) {
                                        task.onPlanUpdated();
                                    } else if (intVal == 103) {
                                        task.onPlanExpired();
                                    } else {
                                        task.onPlanUpdated();
                                        task.onPlanExpired();
                                    }
                                } catch (RemoteException ex) {
                                }
                                status++;
                            }
                            cb.finishBroadcast();
                        } else {
                            int state = msg.arg1;
                            int subState = msg.arg2;
                            // A missing or non-String obj is sent as an empty message. Messages
                            // from postBroadcast carry -2 in both args, which are not used for
                            // 101.
                            String errorMessage = msg.obj != null && msg.obj instanceof String ? (String) msg.obj : "";


                            RemoteCallbackList cb = serviceRef.get().statusCallbacks;
                            int idx = cb.beginBroadcast();
                            while (status < idx) {
                                try {
                                    ConnectionInfoCallback task = (ConnectionInfoCallback) cb.getBroadcastItem(status);
                                    if (msg.what == 101) {
                                        task.onConnectionCleared();
                                    } else if (msg.what == 100) {
                                        task.onConnectionInfoUpdate(state, subState, errorMessage);
                                    }
                                } catch (RemoteException ex) {
                                }
                                status++;
                            }
                            cb.finishBroadcast();
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Queues a bare event code on the static handler. arg1 and arg2 are -2, and ConnectionHandler
     * does not read them for codes 101 to 103.
     */
    private static void postBroadcast(int targetInt) {
        Message msg = mainHandler.obtainMessage(targetInt);
        msg.arg1 = -2;
        msg.arg2 = -2;
        msg.sendToTarget();
    }

    /**
     * Created once on the main looper when the class loads and shared by all instances. onCreate
     * points its serviceRef at the current service.
     */
    private static final ConnectionHandler mainHandler = new ConnectionHandler(Looper.getMainLooper());

    /**
     * Status clients registered through the binder. ConnectionHandler sends them
     * onConnectionInfoUpdate for 100 and onConnectionCleared for 101.
     */
    final RemoteCallbackList<ConnectionInfoCallback> statusCallbacks = new RemoteCallbackList<ConnectionInfoCallback>();


    /**
     * Plan clients registered through the binder. ConnectionHandler sends them onPlanUpdated for
     * 102 and onPlanExpired for 103.
     */
    final RemoteCallbackList<UserPlanInfoUpdateRemoteCallback> lifecycleCallbacks = new RemoteCallbackList<UserPlanInfoUpdateRemoteCallback>();

    /**
     * Id of the newest session. It is null after cancelPending and empty before any connect, and
     * the third check-chain stage treats both as no active request.
     */
    String currentRequestId = "";
    /**
     * Probe chain. It is disposed on state 7, by cancelPending, and when the check chain sees a
     * login error.
     */
    private Disposable connectSubscription;
    /**
     * Config and connect chain. It is disposed by cancelPending and by the probe chain's error
     * handler.
     */
    private Disposable checkSubscription;
}
