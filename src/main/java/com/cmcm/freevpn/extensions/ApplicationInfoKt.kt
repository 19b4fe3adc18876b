/*
 * Checks an app's flags and returns true only when neither the system bit nor the updated-system
 * bit is set.
 */
package com.cmcm.freevpn.extensions

import android.content.pm.ApplicationInfo

fun ApplicationInfo.isUserApp(): Boolean {
    return flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
}
