/*
 * Builds command intents for ConnectionService and sends them. createCommandIntent uses the
 * application context, so any caller can use it. sendToggleCommand adds the guide extras and
 * passes the intent to startServiceSafely, which turns any start failure into false.
 */
package com.cmcm.freevpn.intent;

import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;

/**
 * Command intents for ConnectionService (action com.cmcm.freevpn.SERVICE_ACTION, extra "command"):
 * 1 connect and 2 disconnect are built by ConnectionService itself; 39 polls for a permission
 * (PermissionPoller), 40 shows or hides the permission guide, 61 is the smart-lock tutorial.
 */
public final class VpnServiceIntents {
    public static final int COMMAND_TOGGLE_GUIDE = 40;

    private VpnServiceIntents() {
    }

    public static Intent createCommandIntent(int command) {
        Context context = FreeVPNApplication.getInstance();
        Intent intent = new Intent(context, ConnectionService.class);
        intent.setAction("com.cmcm.freevpn.SERVICE_ACTION");
        intent.putExtra("command", command);
        return intent;
    }

    /**
     * False when the service could not be started.
     */
    public static boolean startServiceSafely(Intent intent) {
        try {
            // startService returns null when no matching service exists, and it can throw, for
            // example when background starts are not allowed; both cases give false.
            return FreeVPNApplication.getInstance().startService(intent) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param titleType the guide's title (-1 for the default)
     */
    public static void sendToggleCommand(boolean show, int titleType) {
        Intent intent = createCommandIntent(COMMAND_TOGGLE_GUIDE);
        intent.putExtra("show", show);
        intent.putExtra("title_type", titleType);
        // The result is ignored, so a failed start passes silently.
        startServiceSafely(intent);
    }
}
