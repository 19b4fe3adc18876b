/*
 * Small Context and Activity helpers that send toasts, intents and links through the app's toast
 * and activity utilities, and that read install and VPN state.
 */
package com.cmcm.freevpn.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.text.TextUtils
import com.cmcm.freevpn.toast.ToastCompat
import com.cmcm.freevpn.util.ActivityUtils

fun Context.showToast(messageId: Int, duration: Int) {
    ToastCompat.makeText(this, messageId, duration).show()
}

fun Context.startIntent(intent: Intent) {
    ActivityUtils.startActivitySafely(this, intent)
}

fun Context.openLink(link: String) {
    // An empty link starts nothing.
    if (!TextUtils.isEmpty(link)) {
        // Play Store links are started through the market helper.
        if (link.startsWith("https://play.google.com") || link.startsWith("market://")) {
            ActivityUtils.startMarketOrFallback(this, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } else {
            ActivityUtils.startActivitySafely(this, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }
}

/**
 * Returns false instead of throwing when the activity cannot be started, for example when no app
 * handles the intent.
 */
fun Activity.tryStartActivityForResult(intent: Intent, requestCode: Int): Boolean {
    return try {
        startActivityForResult(intent, requestCode)
        true
    } catch (e: Exception) {
        false
    }
}

fun Context.isFreshInstall(): Boolean {
    val packageInfo = packageManager.getPackageInfo("com.cmcm.freevpn", 0)
    // Equal times mean the package has not been updated since it was first installed.
    return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
}

fun Context.isVpnPrepared(): Boolean {
    return try {
        // prepare returns null once the user has granted VPN consent, and any exception counts as
        // not prepared.
        VpnService.prepare(this) == null
    } catch (e: Exception) {
        false
    }
}

fun Context.daysSinceInstall(): Int {
    val packageInfo = packageManager.getPackageInfo("com.cmcm.freevpn", 0)
    // Integer division truncates, so 36 hours after install gives 1 day.
    return ((System.currentTimeMillis() - packageInfo.firstInstallTime) / (1000 * 60 * 60 * 24)).toInt()
}
