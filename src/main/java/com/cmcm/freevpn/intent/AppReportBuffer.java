/*
 * A lazily created, process-wide singleton whose atomic flag and volatile region make changes
 * visible across threads without further locking.
 */
package com.cmcm.freevpn.intent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app-usage report state of a VPN session: monitoring is switched on when a connection is made
 * (cloud key report_app_info_when_connected), with the connected region, and off when it ends.
 */
public final class AppReportBuffer {
    private static AppReportBuffer instance;

    public final AtomicBoolean monitoring = new AtomicBoolean(false);
    public volatile String region = "";

    public static synchronized AppReportBuffer getInstance() {
        if (instance == null) {
            instance = new AppReportBuffer();
        }
        return instance;
    }

    public void stopMonitoring() {
        monitoring.set(false);
        // Reset to the empty string rather than null, so readers never need a null check.
        region = "";
    }
}
