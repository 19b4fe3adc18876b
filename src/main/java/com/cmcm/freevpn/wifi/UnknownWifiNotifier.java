/*
 * Holds a lazily created notifier singleton, the time the class was loaded, and helpers that clear
 * the Wi-Fi notices.
 */
package com.cmcm.freevpn.wifi;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.taltezo.essential.util.LazyValue;

public final class UnknownWifiNotifier {
    private static final LazyValue<UnknownWifiNotifier> instanceHolder = new LazyValue<UnknownWifiNotifier>() {
        @Override
        protected final UnknownWifiNotifier create() {
            return new UnknownWifiNotifier();
        }
    };

    /**
     * Set once when the class is loaded; WifiScanTask skips its checks during the first 30 seconds
     * after this moment.
     */
    final static long startTime = System.currentTimeMillis();
    public String packageName = "";

    protected UnknownWifiNotifier() {

    }

    public static UnknownWifiNotifier getInstance() {
        return instanceHolder.get();
    }


    /**
     * Only cancels notices 1008 and 1007 and posts nothing; WifiScanTask calls it right before
     * posting one of them, so at most one is visible.
     */
    public static void showUnknownWifiNotification() {
        NotificationHelper.getInstance().cancelNotification(1008);
        NotificationHelper.getInstance().cancelNotification(1007);
    }

    /** Once the VPN protects the traffic, the Wi-Fi notices are no longer needed. */
    public void onVpnConnected() {
        showUnknownWifiNotification();
    }

    /**
     * True only once packageName has been set to this app's own package name.
     */
    public boolean isCurrentPackage() {
        return this.packageName.equals(FreeVPNApplication.getInstance().getPackageName());
    }
}
