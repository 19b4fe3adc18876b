/*
 * Usage-access probe for the poller, plus the call that asks the service to start polling for it.
 */
package com.cmcm.freevpn.permission;

import android.content.Intent;

public class UsageStatsPermission extends PermissionChecker {

    @Override
    public final boolean isGranted() {
        return UsageAccessHelper.hasUsageAccess();
    }

    public static void requestPermission(Class<? extends PermissionAction> actionClass, Intent pendingIntent) {
        // Packs the checker class, action class and saved intent into command 39, under the
        // "perm", "action" and "param" keys that PermissionPoller.startPolling reads.
        Intent intent = com.cmcm.freevpn.intent.VpnServiceIntents.createCommandIntent(39);
        intent.putExtra("perm", UsageStatsPermission.class);
        intent.putExtra("action", actionClass);
        intent.putExtra("param", pendingIntent);
        // Copied from the saved intent, or -1 when that intent is null or lacks the extra.
        final int permFrom = pendingIntent != null ? pendingIntent.getIntExtra("perm_from", -1) : -1;
        intent.putExtra("perm_from", permFrom);
        com.cmcm.freevpn.intent.VpnServiceIntents.startServiceSafely(intent);
    }
}
