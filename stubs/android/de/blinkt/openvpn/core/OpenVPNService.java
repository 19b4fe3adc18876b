// Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNService (VPN engine, not served by any
// registry). A tunnel is a device, so no tun interface is opened: a worker thread walks the states a
// real client reports for the profile (an AUTH_FAILED for a user/password profile without
// credentials), then reports the app's own traffic every 2 s until it is stopped.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.vpnstate.BypassPackageList;
import app.vpnstate.VpnLevel;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    /**
     * The installed apps the last started tunnel leaves outside the VPN: the profile's disallowed
     * apps and the app's bypass list (app.vpnstate.BypassPackageList, set up in the service process).
     */
    public static volatile List<String> disallowedApplications = Collections.emptyList();

    private final IBinder mBinder = new LocalBinder();
    private volatile Tunnel mManagement;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent != null ? intent.getStringExtra(VPNLaunchHelper.EXTRA_PROFILE_UUID) : null;
        VpnProfile profile = ProfileManager.get(this, uuid);
        if (profile == null) {
            VpnStatus.logError("no profile to real start");
            return START_NOT_STICKY;
        }
        Tunnel old = mManagement;
        if (old != null) {
            old.stopVPN(true);
        }
        ProfileManager.setConnectedVpnProfile(this, profile);
        Set<String> apps = new LinkedHashSet<>();
        if (profile.mAllowedAppsVpnAreDisallowed) {
            apps.addAll(profile.mAllowedAppsVpn);
        }
        try {
            apps.addAll(BypassPackageList.Companion.get(null).getPackages());
        } catch (RuntimeException e) {
            // no bypass list in this process
        }
        List<String> disallowed = new ArrayList<>();
        for (String app : apps) {
            try {
                getPackageManager().getApplicationInfo(app, 0);
                disallowed.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                VpnStatus.logInfo("Application " + app + " not found");
            }
        }
        // This static list exists only here; ics-openvpn passes these packages to
        // VpnService.Builder.addDisallowedApplication while building the tunnel.
        disallowedApplications = disallowed;
        mManagement = new Tunnel(profile);
        mManagement.start();
        return START_NOT_STICKY;
    }

    public OpenVPNManagement getManagement() {
        return mManagement;
    }

    public void processDied() {
        Tunnel tunnel = mManagement;
        mManagement = null;
        if (tunnel != null) {
            tunnel.stopVPN(false);
        }
        stopSelf();
    }

    private static final class Tunnel extends Thread implements OpenVPNManagement {
        private final VpnProfile profile;
        private final Object lock = new Object();
        private boolean stopped;
        private boolean report = true;
        private boolean reconnect;

        Tunnel(VpnProfile profile) {
            super("OpenVPNTunnel");
            this.profile = profile;
        }

        @Override
        public void run() {
            int uid = Process.myUid();
            long txBase = Math.max(0, TrafficStats.getUidTxBytes(uid));
            long rxBase = Math.max(0, TrafficStats.getUidRxBytes(uid));
            while (handshake()) {
                synchronized (lock) {
                    while (!stopped && !reconnect) {
                        try {
                            lock.wait(2000);
                        } catch (InterruptedException e) {
                            stopped = true;
                        }
                        OpenVPNTrafficProvider.update(Math.max(0, TrafficStats.getUidTxBytes(uid) - txBase),
                                Math.max(0, TrafficStats.getUidRxBytes(uid) - rxBase));
                    }
                    if (stopped) {
                        break;
                    }
                    reconnect = false;
                }
                state("RECONNECTING", "SIGUSR1", VpnLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            }
            if (report) {
                state("DISCONNECTED", "", VpnLevel.LEVEL_NOTCONNECTED);
            }
        }

        /** Returns true once CONNECTED, false when stopped or refused. */
        private boolean handshake() {
            String[] steps = {"CONNECTING", profile.mUseUdp ? "WAIT" : "TCP_CONNECT", "AUTH"};
            for (String step : steps) {
                if (isStopped()) {
                    return false;
                }
                state(step, "", VpnLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            }
            // Authentication fails here only for missing credentials; a real client learns of the
            // failure from the server's reply.
            if (profile.mAuthenticationType == VpnProfile.TYPE_USERPASS
                    && (TextUtils.isEmpty(profile.mUsername) || TextUtils.isEmpty(profile.mPassword))) {
                VpnStatus.logError("AUTH: Received control message: AUTH_FAILED");
                state("AUTH_FAILED", "", VpnLevel.LEVEL_AUTH_FAILED);
                state("NOPROCESS", "No process running.", VpnLevel.LEVEL_NOTCONNECTED);
                synchronized (lock) {
                    stopped = true;
                    report = false;
                }
                return false;
            }
            for (String step : new String[]{"GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES"}) {
                if (isStopped()) {
                    return false;
                }
                state(step, "", VpnLevel.LEVEL_CONNECTING_SERVER_REPLIED);
            }
            if (isStopped()) {
                return false;
            }
            state("CONNECTED", "SUCCESS,10.8.0.2," + profile.mServerName, VpnLevel.LEVEL_CONNECTED);
            return true;
        }

        private boolean isStopped() {
            synchronized (lock) {
                return stopped;
            }
        }

        private static void state(String state, String message, VpnLevel level) {
            VpnStatus.updateStateString(state, message, 0, level);
        }

        @Override
        public void reconnect() {
            synchronized (lock) {
                reconnect = true;
                lock.notifyAll();
            }
        }

        @Override
        public boolean stopVPN(boolean replaceConnection) {
            synchronized (lock) {
                stopped = true;
                report = report && !replaceConnection;
                lock.notifyAll();
            }
            return true;
        }
    }
}
