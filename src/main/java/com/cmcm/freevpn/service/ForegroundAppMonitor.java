/*
 * Polls UsageStatsManager once per POLL_INTERVAL_MS by re-posting itself on the given Handler.
 * When the last foreground move names a new package, it stores it in the static field, copies it
 * to UnknownWifiNotifier and posts an AppForegroundTask for AutoConnectController. start begins
 * the loop and stop removes the pending run; isVpnActive is an independent static check over all
 * networks.
 */
package com.cmcm.freevpn.service;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.autoconnect.AppForegroundTask;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;
import com.cmcm.freevpn.wifi.UnknownWifiNotifier;

/**
 * Watches which app comes to the front, from the usage-stats events (the usage access that
 * UsageAccessHelper asks the user for), and hands every change to the auto-connect check.
 */
public final class ForegroundAppMonitor implements Runnable {
    static final long POLL_INTERVAL_MS = 1000L;

    /**
     * Static and volatile: written on the handler's thread and read through getForegroundPackage
     * from any thread, shared by all monitors.
     */
    private static volatile String foregroundPackage;

    private final Context context;
    private final Handler handler;
    /**
     * Zero until the first query; after that each query's window starts where the previous one
     * ended, so no event is read twice or skipped.
     */
    private long lastQueryTime;

    public ForegroundAppMonitor(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The package last seen in front, null before the first one. */
    public static String getForegroundPackage() {
        return foregroundPackage;
    }

    /** True while some VPN (this app's or another's) carries the device's traffic. */
    public static boolean isVpnActive() {
        try {
            ConnectivityManager cm = (ConnectivityManager) FreeVPNApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception while listing networks ends here as false.
        return false;
    }

    public void start() {
        // Removing first keeps a second start from running two poll loops on the same handler.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        String packageName = queryForegroundPackage();
        if (packageName != null && !packageName.equals(foregroundPackage)) {
            foregroundPackage = packageName;
            UnknownWifiNotifier.getInstance().packageName = packageName;
            // Posted rather than run inline, so the auto-connect check runs after this poll step
            // returns.
            handler.post(new AppForegroundTask(AutoConnectController.getInstance(), packageName));
        }
        handler.postDelayed(this, POLL_INTERVAL_MS);
    }

    /** The last app moved to the front since the previous query; null if none (or no access). */
    private String queryForegroundPackage() {
        long now = System.currentTimeMillis();
        // The first query looks back 10 poll intervals, 10 × 1000 = 10000 ms, so an app that came
        // to the front just before start is still caught.
        long from = lastQueryTime == 0 ? now - 10 * POLL_INTERVAL_MS : lastQueryTime;
        String latest = null;
        try {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents events = usm.queryEvents(from, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    // Later events overwrite earlier ones, so the last foreground move in the
                    // window wins.
                    latest = event.getPackageName();
                }
            }
        } catch (Exception ignored) {
        }
        lastQueryTime = now;
        return latest;
    }
}
