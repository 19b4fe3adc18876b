/*
 * Sets up one Firebase Analytics instance with fixed user properties and a shared default
 * parameter bundle, and logs events on the Firebase worker thread. The init block runs once, on
 * the object's first use, so the collection switch, locale and protocol reflect the state at that
 * moment. logEvent2 rechecks the consent preference on every call.
 */
package com.cmcm.freevpn.report2

import android.os.Bundle
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.config.CloudConfig
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.receiver.WorkerThread
import com.cmcm.freevpn.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

object AnalyticsTracker {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(FreeVPNApplication.getInstance())
    @JvmField
    var defaultParams: Bundle = Bundle()

    init {
        val prefHelper = FreeVPNPref.getIns()
        // The collection switch is set from the GDPR preference only here; later changes to that
        // preference are honoured through logEvent2's own check.
        analytics.setAnalyticsCollectionEnabled(prefHelper.isPolicyGdprEnabled)
        analytics.setUserProperty("version_code", "10631014")
        analytics.setUserProperty("version_name", "1.6.3")
        analytics.setUserProperty("mcc", DeviceUtils.getMcc(FreeVPNApplication.getInstance()))
        analytics.setUserProperty("locale", Locale.getDefault().toString())

        defaultParams.putString("version_name", "1.6.3")
        defaultParams.putString("version_code", "10631014")
        defaultParams.putString("mcc", DeviceUtils.getMcc(FreeVPNApplication.getInstance()))
        defaultParams.putString("locale", Locale.getDefault().toString())
        defaultParams.putString("protocol", if (CloudConfig.isLegacyUser()) "SS" else "OpenVPN")
    }

    @JvmStatic
    fun logEvent2(eventName: String, bundle: Bundle) {
        val prefHelper = FreeVPNPref.getIns()
        if (!prefHelper.isPolicyGdprEnabled)
            return

        val thread = WorkerThread.getFirebase()
        thread.post { analytics.logEvent(eventName, bundle) }
    }

}
