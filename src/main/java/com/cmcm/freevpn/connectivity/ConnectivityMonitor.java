/*
 * Watches connectivity-change broadcasts through a lazily created singleton whose receiver is
 * registered on the application context. After register() succeeds, each broadcast updates the
 * cached state, network info, reason and failover fields. It then sends each Handler in listeners
 * its stored message code, posts a StateFlags event to the default EventBus, schedules a Wi-Fi
 * scan task, and starts auto-connect when Wi-Fi is connected. Broadcasts that arrive before
 * registration, or that carry no NetworkInfo, stop early.
 */
package com.cmcm.freevpn.connectivity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.data.StateFlags;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;
import com.cmcm.freevpn.wifi.UnknownWifiNotifier;
import com.taltezo.essential.util.BackgroundThread;
import com.taltezo.essential.util.LazyValue;

import java.util.HashMap;

public final class ConnectivityMonitor {
    /**
     * The monitor is built on the first getInstance call and reused after that.
     */
    private static LazyValue<ConnectivityMonitor> singleton =
            new LazyValue<ConnectivityMonitor>() {
                @Override
                protected final ConnectivityMonitor create() {
                    return new ConnectivityMonitor();
                }
            };

    /**
     * Maps each Handler to the message what-code it is sent on every processed connectivity
     * broadcast.
     */
    private HashMap<Handler, Integer> listeners =
            new HashMap<Handler, Integer>();

    public static final class NetworkState {
        public static final int IDLE = 1;
        public static final int CONNECTED = 2;
        public static final int DISCONNECTED = 3;
        private static final int[] STATES = new int[]{IDLE, CONNECTED, DISCONNECTED};

        protected NetworkState() {
        }
    }

    private ConnectivityReceiver receiver;
    private Context context;
    /**
     * Stays IDLE until the first broadcast after registration sets CONNECTED or DISCONNECTED.
     */
    private int state = NetworkState.IDLE;
    private boolean registered;
    private NetworkInfo networkInfo;
    private NetworkInfo otherNetwork;
    private String reason;
    private boolean failover;

    private ConnectivityMonitor() {
        // Holds the application context, so the singleton keeps no activity alive.
        this.context = FreeVPNApplication.getInstance();
        this.receiver = new ConnectivityReceiver();
    }

    public static ConnectivityMonitor getInstance() {
        return singleton.get();
    }


    private final class ConnectivityReceiver extends CmsBaseReceiver {

        @Override
        public final void preReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Broadcasts are ignored until register() has succeeded.
                if (!registered) {
                    return;
                }
                boolean noConn = false;

                try {
                    // Defaults to false, so a broadcast without this extra is treated as
                    // connected.
                    noConn = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                } catch (Exception e) {
                    //ignore
                }

                if (noConn) {
                    state = NetworkState.DISCONNECTED;
                } else {
                    state = NetworkState.CONNECTED;
                }

                try {
                    networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

                } catch (Exception e) {
                    //ignore
                }
                // Without a NetworkInfo the new state is kept, but no listener, event, scan or
                // auto-connect step runs.
                if (networkInfo == null) {
                    return;
                }
                reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

                for (Handler handler : listeners.keySet()) {
                    // Each message targets its own handler; the order in which handlers are
                    // notified follows HashMap key order, which is unspecified.
                    Message msg = Message.obtain(handler, listeners.get(handler));
                    handler.sendMessage(msg);
                }

                // publish the new network state as an event
                StateFlags stateFlags = new StateFlags();
                // Marks the sticky broadcast replayed at registration, so subscribers can tell it
                // apart from a real change.
                stateFlags.locked = isInitialStickyBroadcast();
                // level holds the ConnectivityManager network type and visible holds whether that
                // network is connected; both feed the Wi-Fi check below.
                stateFlags.level = networkInfo.getType();
                stateFlags.visible = networkInfo.isConnected();

                try {
                    de.greenrobot.event.EventBus.getDefault().post(stateFlags);
                } catch (Exception e) {
                    //ignore
                }

                final UnknownWifiNotifier detector = UnknownWifiNotifier.getInstance();
                // A scan task is scheduled for every broadcast that gets this far, whatever the
                // network type.
                BackgroundThread.postDelayed(new com.cmcm.freevpn.wifi.WifiScanTask(detector));


                // Only a connected Wi-Fi network triggers auto-connect; mobile or disconnected
                // states do not.
                if (stateFlags.visible && stateFlags.level == ConnectivityManager.TYPE_WIFI) {
                    AutoConnectController.getInstance();
                    AutoConnectController.onWifiConnected();
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent calls register the receiver at most once.
     */
    public synchronized void register() {
        if (registered) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
            // Set only after registerReceiver returns normally, so a failed attempt leaves the
            // flag false and a later call tries again.
            registered = true;
        } catch (Exception e) {
            // ignore
        }
    }


}
