/*
 * Follow-up run once a polled permission is granted; it receives the caller's saved intent.
 */
package com.cmcm.freevpn.permission;

import android.content.Intent;

public interface PermissionAction {
    void perform(Intent pendingIntent);
}
