/*
 * Singleton front for VPN state that delegates to VpnServiceManager. Listener registration goes to
 * its state callbacks, getState reads its state, and startVpn sets its mode. As a StatusListener
 * itself, it relays state changes and session ends to each entry of its own listeners vector.
 */
package com.cmcm.freevpn.vpnstate;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;

import java.util.Vector;

public final class VpnStateDispatcher implements StatusListener {
    private static VpnStateDispatcher instance;

    private Vector<StatusListener> listeners = new Vector<>();
    private Context context;

    private VpnStateDispatcher() {
        context = FreeVPNApplication.getInstance();
    }

    public static synchronized VpnStateDispatcher getInstance() {
        if (instance == null) {
            instance = new VpnStateDispatcher();
        }
        return instance;
    }

    public synchronized void addListener(StatusListener listener) {
        // Registration goes to VpnServiceManager, not to the local listeners vector.
        VpnServiceManager.getInstance().addStateCallback(listener);
    }

    public synchronized void removeListener(StatusListener listener) {
        VpnServiceManager.getInstance().removeStateCallback(listener);
    }

    public static int getState() {
        return VpnServiceManager.getInstance().getState();
    }

    public static void startVpn() {
        VpnServiceManager.getInstance().setMode(2002);
    }

    @Override
    public final void onStateChanged(int state, int networkType, String extra) {
        // The Vector iterator fails fast if the vector is changed during this loop.
        for (StatusListener listener: listeners) {
            listener.onStateChanged(state, networkType, extra);
        }
    }

    @Override
    public final void onSessionEnded() {
        for (StatusListener listener: listeners) {
            listener.onSessionEnded();
        }
    }
}
