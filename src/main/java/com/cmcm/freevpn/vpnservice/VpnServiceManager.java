/*
 * Binds to the app's ConnectionService through a remote interface and turns its calls and
 * callbacks into plain results and listener events. On binding, two remote callbacks are
 * registered; then, on the main thread, lifecycle listeners are told and the current state goes to
 * state listeners. If the service drops, the reference is cleared and binding starts again at
 * once. Every query checks for a bound service and catches all exceptions, returning a fixed
 * fallback value instead.
 */
package com.cmcm.freevpn.vpnservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cmcm.freevpn.ConnectionInfoCallback;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.RemoteConnectInterface;
import com.cmcm.freevpn.UserPlanInfoUpdateRemoteCallback;
import com.cmcm.freevpn.accountplan.quota.QuotaManager;
import com.cmcm.freevpn.vpnservice.listener.SessionEventListener;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 底层vpn服务的管理类，包括服务状态获取、服务控制、流量配额管理等。
 */
public final class VpnServiceManager implements QuotaManager {
    private static VpnServiceManager instance;

    private VpnServiceManager() {
    }

    /**
     * Creates the single manager lazily under the class lock. Construction does not bind, so
     * bindService must run before queries return live values.
     */
    public synchronized static VpnServiceManager getInstance() {
        if (instance == null) {
            instance = new VpnServiceManager();
        }
        return instance;
    }

    // AIDL定义的服务远程通信接口
    RemoteConnectInterface service;
    // AIDL定义的服务绑定标志
    AtomicBoolean binding = new AtomicBoolean(false);
    /**
     * Listeners for state changes and session ends; they are added through synchronized methods
     * that skip duplicates.
     */
    Vector<StatusListener> stateCallbacks = new Vector<StatusListener>();
    private Vector<SessionEventListener> lifecycleCallbacks = new Vector<SessionEventListener>();
    // state 回调
    ConnectionInfoCallback eventCallback = new ConnectionInfoCallback.Stub() {

        @Override
        public final void onConnectionCleared() {
            for (StatusListener cb : stateCallbacks) {
                cb.onSessionEnded();
            }
        }

        @Override
        public final void onConnectionInfoUpdate(int state, int errorCode, String message) {
            onStateChanged(state, errorCode, message);
        }

    };

    /**
     * A plan expiry reaches lifecycle listeners as onDisconnected, and a plan update reaches them
     * as onConnected.
     */
    UserPlanInfoUpdateRemoteCallback connectionCallback = new UserPlanInfoUpdateRemoteCallback.UserPlanCallbackStub() {

        @Override
        public final void onPlanExpired() {
            for (SessionEventListener cb : lifecycleCallbacks) {
                cb.onDisconnected();
            }
        }

        @Override
        public final void onPlanUpdated() {
            for (SessionEventListener cb : lifecycleCallbacks) {
                cb.onConnected();
            }
        }

    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Ends the pending state. Because service is now set, bindService still does nothing
            // until a disconnect.
            binding.set(false);
            VpnServiceManager.this.service = RemoteConnectInterface.RemoteConnectStub
                    .asInterface(service);
            // Each registration has its own try block, so a failure in the first still lets the
            // plan callback register.
            try {
                if (VpnServiceManager.this.service != null) {
                    VpnServiceManager.this.service.registerCallback(eventCallback);
                }
            } catch (Exception e) {
            }

            try {
                if (VpnServiceManager.this.service != null) {
                    VpnServiceManager.this.service.registerPlanCallback(connectionCallback);
                }
            } catch (Exception e) {
            }

            // This work is posted to the main looper. getState() is passed as both code and
            // errorCode, with an empty message.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (SessionEventListener cb : lifecycleCallbacks) {
                        cb.onConnected();
                    }
                    onStateChanged(getState(), getState(), "");
                }
            });
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes every query fall back. The immediate rebind works only
            // because service and binding are both reset here.
            VpnServiceManager.this.service = null;
            binding.set(false);
            bindService();

        }
    };


    private Context context = FreeVPNApplication.getInstance();
    /**
     * Handler on the main looper, so listener calls made after binding run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 绑定AIDL服务
     */
    public final void bindService() {
        // Binds only when no service is held and no bind is pending. The flag is set after
        // bindService returns or throws, and stays set until onServiceConnected or
        // onServiceDisconnected clears it.
        if (service == null && !binding.get()) {
            // The intent uses the interface class name as its action and names the target
            // component explicitly; BIND_AUTO_CREATE starts the service if needed.
            Intent connectServiceIntent = new Intent(
                    RemoteConnectInterface.class.getName());
            connectServiceIntent.setClassName("com.cmcm.freevpn",
                    "com.cmcm.freevpn.vpnservice.service.ConnectionService");

            try {
                context.bindService(connectServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
            binding.set(true);
        }

    }

    private boolean hasService() {
        return service != null;
    }

    /**
     * 获取底层服务的状态。<br/>
     * 服务未绑定时返回-2，和服务通信时发生异常返回-1<br/>
     *
     * @return VPNState
     */
    public final int getState() {
        // Returns -2 when unbound and -1 when the remote call throws; otherwise the service's own
        // state code.
        if (!hasService()) {
            return -2;
        }
        try {
            return service.getState();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 查询底层服务是否正在暂停使用
     */
    public final boolean isActive() {
        // Returns the service's isPaused() answer, so true means paused. Gives false when unbound
        // or on failure.
        boolean paused = false;
        if (hasService()) {
            try {
                paused = service.isPaused();
            } catch (Exception e) {
            }
        }
        return paused;
    }

    public final String getServerId() {
        // Returns the literal "3" when unbound, the remote status message when bound, and null if
        // that call throws.
        if (!hasService()) {
            return "3";
        }
        String statusMsg = null;
        try {
            statusMsg = service.getStatusMessage();
        } catch (Exception e) {
        }
        return statusMsg;
    }

    /**
     * Both speed getters return -1 when unbound or on failure, so a negative result means no value
     * was read.
     */
    public final double getDownloadLimit() {
        if (hasService()) {
            try {
                return service.getDownloadSpeed();
            } catch (Exception e) {
            }
        }
        return -1;
    }

    public final double getUploadLimit() {
        if (hasService()) {
            try {
                return service.getUploadSpeed();
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * 设置底层服务的日志等级
     *
     * @param mode
     */
    public final void setMode(int mode) {
        // setMode, configure and connectTo are silently dropped when unbound or when the remote
        // call fails; nothing reports whether they took effect.
        if (hasService()) {
            try {
                service.setMode(mode);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 配置底层服务
     *
     * @param vpnConfig
     */
    public final void configure(int authenticationType, String vpnConfig) {
        if (hasService()) {
            try {
                service.setConfig(authenticationType, vpnConfig);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 使用底层服务连接到指定的服务器端口
     *
     * @param serverAddress
     * @param serverPort
     */
    public final void connectTo(String serverAddress, int serverPort) {
        if (hasService()) {
            try {
                service.connect(serverAddress, serverPort);
            } catch (Exception e) {
            }
        }
    }

    /**
     * QuotaManager values map onto remote calls: the plan comes from getSessionCount, total quota
     * uses setProtocol and getErrorCode, and today's gained quota uses setPort and getMaxRetries.
     * Each getter gives 0 when unbound or on failure.
     */
    @Override
    public final int getCurrentPlan() {
        int count = 0;
        if (hasService()) {
            try {
                count = service.getSessionCount();
            } catch (Exception e) {

            }
        }
        return count;
    }

    @Override
    public final void setTotalQuota(int totalQuota) {
        if (hasService()) {
            try {
                service.setProtocol(totalQuota);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final int getTotalQuota() {
        int totalQuota = 0;
        if (hasService()) {
            try {
                totalQuota = service.getErrorCode();
            } catch (Exception e) {
            }
        }
        return totalQuota;
    }

    @Override
    public final void setTodayGainedQuota(int totalGainedQuota) {
        if (hasService()) {
            try {
                service.setPort(totalGainedQuota);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final int getTodayGainedQuota() {
        int totalGainedQuota = 0;
        if (hasService()) {
            try {
                totalGainedQuota = service.getMaxRetries();
            } catch (Exception e) {
            }
        }
        return totalGainedQuota;
    }


    /**
     * Sends a state change to every registered StatusListener on the caller's thread.
     */
    public final void onStateChanged(int code, int errorCode, String errorMessage) {
        for (StatusListener callback : stateCallbacks) {
            callback.onStateChanged(code, errorCode, errorMessage);
        }
    }

    /**
     * Duplicates are ignored; synchronizing on the manager keeps the check and the add together.
     */
    public final synchronized void addLifecycleCallback(SessionEventListener callback) {
        if (!lifecycleCallbacks.contains(callback)) {
            lifecycleCallbacks.add(callback);
        }
    }

    public final synchronized void removeLifecycleCallback(SessionEventListener callback) {
        if (lifecycleCallbacks.contains(callback)) {
            lifecycleCallbacks.remove(callback);
        }
    }

    /**
     * 添加状态回调接口
     */
    public final synchronized void addStateCallback(StatusListener callback) {
        if (!stateCallbacks.contains(callback)) {
            stateCallbacks.add(callback);
        }
        // Even a callback that was already registered is sent the current state at once
        // (getState() twice, as code and errorCode), followed by a session-end notice.
        if (callback != null) {
            callback.onStateChanged(getState(), getState(), "");
            callback.onSessionEnded();
        }
    }

    /**
     * 移除状态回调接口
     */
    public final synchronized void removeStateCallback(StatusListener callback) {
        if (stateCallbacks.contains(callback)) {
            stateCallbacks.remove(callback);
        }
    }
}
