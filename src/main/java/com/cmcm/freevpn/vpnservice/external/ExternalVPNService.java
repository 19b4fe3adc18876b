/*
 * Exposes the current VPN connection state to other apps through the ExternalConnectInterface
 * binder and pushes state changes to their registered callbacks. In onCreate it registers itself
 * with the ConnectionInfoManager singleton as a StatusListener. Each onStateChanged or
 * onSessionEnded call is then fanned out to every callback in the RemoteCallbackList. onDestroy
 * kills that list before removing the listener.
 */
package com.cmcm.freevpn.vpnservice.external;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.cmcm.freevpn.ExternalConnectInterface;
import com.cmcm.freevpn.ExternalRemoteConnectStateCallback;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;

public class ExternalVPNService extends Service implements StatusListener {

    /**
     * RemoteCallbackList holds the client callbacks and drops one by itself when its hosting
     * process dies, so a crashed client never has to unregister.
     */
    final RemoteCallbackList<ExternalRemoteConnectStateCallback> callbacks =
            new RemoteCallbackList<>();

    private final ExternalConnectInterface.Stub binder = new ExternalConnectInterface.Stub() {

        @Override
        public final int getConnectionState() {
            // Read from the singleton on each call, so a client sees the latest value without
            // waiting for a callback.
            return ConnectionInfoManager.getInstance().state;
        }

        @Override
        public final synchronized void registerCallback(
                final ExternalRemoteConnectStateCallback cb) {
            if (cb != null) {
                ExternalVPNService.this.callbacks.register(cb);
            }
        }

        @Override
        public final synchronized void unregisterCallback(
                final ExternalRemoteConnectStateCallback cb) {
            if (cb != null) {
                ExternalVPNService.this.callbacks.unregister(cb);
            }
        }
    };


    @Override
    public IBinder onBind(final Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionInfoManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callbacks.kill();
        ConnectionInfoManager.getInstance().removeListener(this);
    }

    @Override
    public final synchronized void onStateChanged(final int state, final int subState,
                                                  final String message) {
        // beginBroadcast takes a snapshot of the list and must be paired with finishBroadcast. A
        // RemoteException from one client is swallowed so the rest are still notified. The message
        // argument is not passed on: clients always get an empty string.
        int N = this.callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                this.callbacks.getBroadcastItem(i).onConnectionInfoUpdate(state, subState, "");
            } catch (final RemoteException e) {
            }
        }
        this.callbacks.finishBroadcast();
    }

    @Override
    public final void onSessionEnded() {
        int N = this.callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                this.callbacks.getBroadcastItem(i).onConnectionCleared();
            } catch (final RemoteException e) {
            }
        }
        this.callbacks.finishBroadcast();
    }
}
