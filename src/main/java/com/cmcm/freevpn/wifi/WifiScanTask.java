/*
 * Decides, once per run, whether to post a notice about the current Wi-Fi network. A run passes
 * through the active connection, the SSID, a startup grace period and a stored list of seen SSIDs.
 * Only a new or unsecured network goes on to the checks on cloud config, VPN state and user
 * switches. When a notice is chosen, both notices are cancelled and then 1007 is posted for an
 * unsecured network, with its time recorded, or 1008 otherwise.
 */
package com.cmcm.freevpn.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessNameHelper;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.service.ForegroundAppMonitor;
import com.cmcm.freevpn.util.DateUtils2;
import com.cmcm.freevpn.util.NetworkUtils;
import com.cmcm.freevpn.util.WifiAssessor;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.util.Date;

public final class WifiScanTask implements Runnable {
    final UnknownWifiNotifier notifier;

    public WifiScanTask(UnknownWifiNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        Context context = FreeVPNApplication.getInstance();
        boolean showNotify = false;
        String wifiSsid;
        boolean isNotSecured = false;
        boolean fromAd;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // Any exception from the system service leaves networkInfo null, which ends the run
        // without a notice.
        try {
            networkInfo = connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        if (networkInfo != null && networkInfo.getType() == 1/* TYPE_WIFI */) {
            wifiSsid = NetworkUtils.getWifiSsid(context);
            if (!TextUtils.isEmpty(wifiSsid)) {
                // Counts as startup while no more than 30000 ms have passed since the notifier
                // class loaded; for example, a run 12 s after that stops here.
                fromAd = System.currentTimeMillis() - UnknownWifiNotifier.startTime <= 30000L;
                if (!fromAd) {
                    boolean status = WifiAssessor.isWifiSecured(FreeVPNApplication.getInstance());
                    boolean isNew = false;
                    String konw = PrefHelper.getInstance().getString("KONWN_WIFI_LIST", "");
                    // A plain substring test on the comma-joined list: with ",Home2" stored, SSID
                    // "Home" counts as known and is never added.
                    if (konw.contains(wifiSsid)) {
                        isNew = false;
                    } else {
                        isNew = true;
                        // Each new SSID is appended after a comma, and this code never removes
                        // entries, so a later visit to the same network counts as known.
                        PrefHelper.getInstance().writeValue("KONWN_WIFI_LIST", konw + "," + wifiSsid);
                    }

                    // A known, secured network stops here; a new network or any unsecured one goes
                    // on.
                    if (isNew || !status) {
                        isNotSecured = !status;
                        // The cloud switch counts as on when no value is configured; a notice also
                        // needs the VPN inactive, no reconnect in progress and a connection state
                        // other than 7.
                        if (CloudConfigReader.getBoolean("cm_vpn_notification", "enableUnknowWifiNotify", true)
                                && !ForegroundAppMonitor.isVpnActive() && !ConnectionInfoManager.getInstance().isReconnecting()
                                && 7 != ConnectionInfoManager.getInstance().state) {
                            // In the main process, no notification while the VPN service reports state 7
                            boolean vpnServiceBusy = false;
                            if (ProcessNameHelper.checkMainProcess()) {
                                VpnStateDispatcher.getInstance();
                                vpnServiceBusy = VpnServiceManager.getInstance().getState() == 7;
                            }
                            if (!vpnServiceBusy && !notifier.isCurrentPackage() && PrefHelper.getInstance()
                                    .getBoolean("vpn_intro_visited", false)) {
                                // Security is read again here instead of reusing status, so the
                                // branch choice follows the latest reading.
                                boolean isWifiSecured = WifiAssessor.isWifiSecured(FreeVPNApplication.getInstance());
                                // An auto-connect switch that matches the network's security
                                // suppresses the notice.
                                if (!isWifiSecured && PrefHelper.getInstance().getBoolean("auto_conn_free_wifi_switch", false)) {
                                    showNotify = false;
                                } else if (isWifiSecured && PrefHelper.getInstance()
                                        .getBoolean("auto_conn_password_wifi_switch", false)) {
                                    showNotify = false;
                                } else if (isNotSecured) {
                                    Date lastShowDate = new Date(PrefHelper.getInstance()
                                            .getLong("unknown_wifi_noti_shown_date", 0L));
                                    Date currentDate = new Date(System.currentTimeMillis());
                                    // An unsecured network is announced at most once per later
                                    // day, judged against the stored time of the last unsecured
                                    // notice.
                                    showNotify = DateUtils2.isLaterDay(lastShowDate, currentDate);
                                } else {
                                    showNotify = true;
                                }
                            } else {
                                showNotify = false;
                            }
                        } else {
                            showNotify = false;
                        }

                        if (showNotify) {
                            // Both notices are cleared before posting, so only the new one stays
                            // visible.
                            UnknownWifiNotifier.showUnknownWifiNotification();
                            if (isNotSecured) {
                                // The time is stored before posting, so the next run's daily check
                                // already sees this notice.
                                PrefHelper.getInstance().putLong("unknown_wifi_noti_shown_date", System.currentTimeMillis());
                                NotificationHelper.getInstance().buildAndNotify(null, 1007);

                            } else {
                                NotificationHelper.getInstance().buildAndNotify(null, 1008);
                            }

                        }
                    }
                }
            }
        }
    }
}
