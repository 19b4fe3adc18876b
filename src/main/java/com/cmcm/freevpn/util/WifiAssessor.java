/*
 * Rates the security of the current Wi-Fi connection on a background thread and reports the result
 * to a listener. A singleton holds the running AssessTask and the AssessListener. The listener
 * must be set before the task runs, and the task clears assessTask on every exit. The task
 * requires network type 1, combines VPN state with Wi-Fi key management into a FULL, MEDIUM or LOW
 * level, then runs a discovery scan whose found count becomes the result's progress. A successful
 * scan gives onAssessed; a failed one gives onTimeout or onCancelled, depending on whether five
 * seconds have passed since run began.
 */
package com.cmcm.freevpn.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.discovery.DiscoveryListener;
import com.cmcm.freevpn.discovery.NetworkDiscoveryTask;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.taltezo.essential.util.LazyValue;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * WifiAssessUtil
 */
public final class WifiAssessor {
    private static String TAG = "WifiAssessUtil";

    // ===========================Interfaces==================
    public interface AssessListener {

        /**
         * Called after a completed scan with the level, both check results and the discovered
         * count.
         */
        void onAssessed (WifiAssessResult result);

        void onUnavailable ();

        /**
         * Receives a result built like onAssessed's, using the checks made and the count reached
         * before the scan failed after the time limit.
         */
        void onTimeout (WifiAssessResult probeResult);

        void onCancelled ();
    }


    /**
     * LazyValue builds the single instance through create on the first get.
     */
    private static LazyValue<WifiAssessor> instanceHolder = new LazyValue<WifiAssessor>() {
        @Override
        protected final WifiAssessor create() {
            return new WifiAssessor();
        }
    };

    public static WifiAssessor getInstance() {
        return instanceHolder.get();
    }

    private WifiAssessor() {

    }

    // ===========================Data==================
    public AssessTask assessTask = null;

    /**
     * Read by AssessTask.run at start; with no listener, the task exits without any callback.
     */
    public AssessListener listener = null;

    // ===========================Notify Data ==================

    public static boolean isWifiSecured(Context context) {
        // Returns false when the Wi-Fi service, connection info, configuration list or current
        // configuration is missing, or when reading the configurations throws.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }

        final WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
        if (currentWifiInfo == null) {
            return false;
        }

        List<WifiConfiguration> existingConfigs = null;
        try {
            existingConfigs = wifiManager.getConfiguredNetworks();
        } catch (Exception e) {
            return false;
        }

        if (null == existingConfigs) {
            return false;
        }

        // the configuration of the network currently connected to
        WifiConfiguration targetConfig = null;
        // Takes the first configured network whose status is CURRENT.
        for (WifiConfiguration config : existingConfigs) {
            if (config.status == WifiConfiguration.Status.CURRENT) {
                targetConfig = config;
                break;
            }
        }
        if (null == targetConfig) {
            return false;
        }

        // WPA pre-shared key, WPA enterprise or 802.1X key management counts as secured; otherwise
        // the network counts as secured only if a first WEP key is set.
        if (targetConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return true;
        } else if (targetConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || targetConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return true;
        } else {
            return targetConfig.wepKeys[0] != null;
        }
    }

    /**
     * Queries a content provider for VPN status and returns true only when the first row has a
     * third column equal to 1; a missing provider, an empty cursor or any exception gives false.
     */
    private static boolean isVpnConnected() {
        Cursor cursor = null;
        ContentProviderClient client = null;
        final Uri uri = Uri.parse("content://com.cleanmaster.security.vpn.channel/vpnstatus");

        try {
            FreeVPNApplication context = FreeVPNApplication.getInstance();
            client = context.getContentResolver().acquireContentProviderClient(uri);
            if (client != null) {
                cursor = client.query(uri, null, null, null, null);
            }

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        @SuppressWarnings("unused")
                        final int statusIdx = cursor.getInt(0);
                        @SuppressWarnings("unused")
                        final int vpnStatusIdx = cursor.getInt(1);

                        // With two or fewer columns the extended status stays 0, which counts as
                        // not connected.
                        boolean b = cursor.getColumnCount() > 2;
                        int i = 0;
                        if (b) {
                            i = cursor.getInt(2);
                        }
                        int vpnStatusEx = i;

                        return vpnStatusEx == 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return inside the try, so the cursor is always
            // closed and the client released.
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.release();
            }
        }
        return false;
    }

    // ============================ Inner Classes ============================
    public final class AssessTask extends Thread {

        // --------- Configurable Variables ------
        private final int probeCount = 10;
        /**
         * Limit in milliseconds for both the future wait in runProbe and the elapsed-time checks
         * measured from lastStartTime.
         */
        private final long timeoutMillis = 5 * 1000;
        // -----------------------------------------

        private long lastStartTime;

        /**
         * Last discovered count reported by the scan callbacks; it goes into the result.
         */
        private int progress = 0;

        @Override
        public void run() {
            // Start time used by the timeout checks here and in the scan's progress callback.
            lastStartTime = System.currentTimeMillis();
            if (listener == null) {
                assessTask = null;
                return;
            }

            Context context = FreeVPNApplication.getInstance();

            // Any network type other than 1 reports onUnavailable before any check runs.
            if (NetworkUtils.getNetworkType(context) != 1) {
                listener.onUnavailable();
                assessTask = null;
                return;
            }
            // ensures the dispatcher instance exists before the state is read
            VpnStateDispatcher.getInstance();
            // True if the VPN service manager reports state 7 or the content provider reports
            // connected.
            final boolean primaryResult = VpnServiceManager.getInstance().getState() == 7 || WifiAssessor.isVpnConnected();

            // Interruption checks between steps let a caller cancel the task; each one reports
            // onCancelled and clears assessTask.
            if (isInterrupted()) {
                listener.onCancelled();
                assessTask = null;
                return;
            }

            final boolean secondaryResult = WifiAssessor.isWifiSecured(context);

            // calculate security level
            WifiAssessResult.SecurityLevel securityLevel;
            // VPN outranks Wi-Fi security: with VPN on the level is FULL whatever the network,
            // secured Wi-Fi without VPN gives MEDIUM, and neither gives LOW.
            if (primaryResult) {
                securityLevel = WifiAssessResult.SecurityLevel.FULL;
            } else if (secondaryResult) {
                securityLevel = WifiAssessResult.SecurityLevel.MEDIUM;
            } else {
                securityLevel = WifiAssessResult.SecurityLevel.LOW;
            }

            if (isInterrupted()) {
                listener.onCancelled();
                assessTask = null;
                return;
            }

            final boolean success = runProbe(probeCount);

            if (success) {
                final WifiAssessResult result = new WifiAssessResult(securityLevel, primaryResult, primaryResult, secondaryResult, progress);
                listener.onAssessed(result);
            } else {
                // A failure at least 5000 ms after start is a timeout that still delivers the
                // result so far; an earlier failure is a cancellation. Example: a scan failing
                // 6000 ms after start gives onTimeout, one failing at 2000 ms gives onCancelled.
                final boolean timeout = System.currentTimeMillis() - lastStartTime >= timeoutMillis;
                if (timeout) {
                    final WifiAssessResult result = new WifiAssessResult(securityLevel, primaryResult, primaryResult, secondaryResult, progress);
                    listener.onTimeout(result);
                } else {
                    listener.onCancelled();
                }
            }

            assessTask = null;
        }

        private boolean runProbe(int probeCount) {
            // The progress callback interrupts this thread once 5000 ms have passed since run
            // began, which ends the wait below with InterruptedException and marks the scan as
            // failed.
            NetworkDiscoveryTask scanTask = new NetworkDiscoveryTask(probeCount, new DiscoveryListener() {
                @Override
                public void onScanComplete(int discoveredCount) {
                    progress = discoveredCount;
                }

                @Override
                public void onScanProgress(int discoveredCount) {
                    progress = discoveredCount;
                    final boolean timeout = System.currentTimeMillis() - lastStartTime >= timeoutMillis;
                    if (timeout) {
                        interrupt();
                    }
                }
            });

            boolean success = true;
            try {
                // The wait's own limit counts from this call, not from lastStartTime, so time
                // spent on the earlier checks is not deducted; the progress callback enforces the
                // overall limit.
                scanTask.execute().get(timeoutMillis, TimeUnit.MILLISECONDS);
                success = true;
            } catch (InterruptedException | ExecutionException e) {
                scanTask.stop();
                success = false;
            } catch (CancellationException e) {
                // a cancelled scan still counts as success
            } catch (TimeoutException e) {
                scanTask.stop();
                success = false;
            }
            return success;
        }
    } // end of AssessTask
}
