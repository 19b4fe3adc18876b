/*
 * Runnable that passes the package name it was built with to AutoConnectController.onAppForeground
 * when run, for use from a handler or executor.
 */
package com.cmcm.freevpn.util.autoconnect;

public final class AppForegroundTask implements Runnable {
    final AutoConnectController helper;
    final String packageName;

    public AppForegroundTask(AutoConnectController helper, String packageName) {
        this.helper = helper;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        this.helper.onAppForeground(this.packageName);
    }
}
