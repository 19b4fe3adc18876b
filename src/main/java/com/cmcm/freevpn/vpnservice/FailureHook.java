/*
 * A single log point for connects that never succeeded, tagged "connlog:" so such lines can be
 * filtered.
 */
package com.cmcm.freevpn.vpnservice;

import com.cmcm.freevpn.util.DebugLog;

/**
 * Called by ConnectionInfoManager when a session reaches a final state without ever connecting.
 */
public final class FailureHook {
    private FailureHook() {
    }

    public static void onConnectFailed() {
        DebugLog.logEssential("connlog:connect failed");
    }
}
