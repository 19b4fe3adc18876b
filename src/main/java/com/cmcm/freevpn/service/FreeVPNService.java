/*
 * onCreate builds a ForegroundAppMonitor on a main-looper Handler and starts it, onDestroy stops
 * it, and every start request just returns START_STICKY.
 */
package com.cmcm.freevpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * The app's background service in the VPN service process (":FreeVPNService_intl", named after it).
 * FreeVPNApplication starts it on every launch so that this process keeps running; it is restarted
 * if killed.
 * While it runs, ForegroundAppMonitor watches the app in front for auto-connect.
 */
public class FreeVPNService extends Service {
    private ForegroundAppMonitor monitor;

    @Override
    public void onCreate() {
        super.onCreate();
        monitor = new ForegroundAppMonitor(this, new Handler(Looper.getMainLooper()));
        monitor.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this the monitor would keep re-posting itself on the main looper after the
        // service is gone.
        monitor.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binders no interface; the service is driven by start requests.
        return null;
    }
}
