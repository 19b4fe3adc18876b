/*
 * Builds the main-data report event and sends it. Construction snapshots the channel, install
 * source, active time, new-user flag and quota points. It also sets the new-user preference, so
 * is_new is 1 only for the first instance created while that preference is unset. toBundle reads
 * auto-connect and companion-app state when called. markVersionReported stores today's date and
 * then reports.
 */
package com.cmcm.freevpn.report2

import android.os.Bundle
import android.text.TextUtils
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.permission.UsageAccessHelper
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.vpnstate.AccountPlanManager
import com.cmcm.freevpn.util.DateUtils2
import com.cmcm.freevpn.util.PackageUtils
import com.cmcm.freevpn.util.autoconnect.AutoConnectController

/**
 * Report event carrying the app's main data.
 */
class MainDataReporter : ReportEvent() {

    private val version: Short = 4

    private val autoConnectOn: Byte = 1
    private val autoConnectOff: Byte = 2
    private val autoConnectWaiting: Byte = 3

    private val activeTime: Long = System.currentTimeMillis() / 1000
    private val gpChannel: String
    private var isNew: Boolean = false
    private val points: Int
    private var installSource: String? = null

    init {
        gpChannel = PrefHelper.getInstance().googleChannel
        isNew = !PrefHelper.getInstance().getBoolean("new_user_reported", false)
        if (isNew) {
            PrefHelper.getInstance().putBoolean("new_user_reported", true)
        }

        val today = DateUtils2.todayString()
        var lastReportDate = PrefHelper.getInstance().maindataReportDate
        // Points are sent once per day. With a stored date of yesterday and a quota of 50, 50 is
        // sent. With today's date stored, 0 is sent. A quota of 0 also clears the stored date.
        if (TextUtils.isEmpty(lastReportDate) || lastReportDate != today) {
            points = AccountPlanManager.getInstance().totalQuota
            if (points == 0) {
                PrefHelper.getInstance().maindataReportDate = ""
            }
        } else {
            points = 0
        }

        try {
            installSource = FreeVPNApplication.getInstance()!!.packageManager
                    .getInstallerPackageName(FreeVPNApplication.getInstance()!!.packageName)
        } catch (ignored: Exception) {
        }
    }

    override fun getEventName(): String = "cmvpn_maindata"

    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("gpchannel", gpChannel)
        bundle.putString("install_source", installSource)
        bundle.putLong("activetime", activeTime)
        bundle.putShort("is_new", if (isNew) 1.toShort() else 0.toShort())
        bundle.putInt("points", points)
        bundle.putShort("ver", version)

        val autoConnectEnabled = PrefHelper.getInstance().isAutoConnectSwitchOn && AutoConnectController.hasEnabledApps()
        // The value is 2 when the switch is off or no app is enabled. Otherwise it is 1 when usage
        // access is granted and 3 while that access is still missing.
        bundle.putByte("auto_connect", when {
            !autoConnectEnabled -> autoConnectOff
            UsageAccessHelper.hasUsageAccess() -> autoConnectOn
            else -> autoConnectWaiting
        })

        // inter_app_ad is always 0.
        bundle.putByte("inter_app_ad", 0)

        // cms_exists is 1 only when PackageUtils returns a launch intent for cleanMasterPackage.
        val intent = PackageUtils.getLaunchIntent(cleanMasterPackage)
        bundle.putShort("cms_exists", if (intent == null) 0.toShort() else 1.toShort())
        return bundle
    }

    /**
     * The date is written before report, so instances constructed later the same day find today's
     * date and carry 0 points.
     */
    fun markVersionReported() {
        // Store today's date as the last report date.
        PrefHelper.getInstance().maindataReportDate = DateUtils2.todayString()
        report(0)
    }

    companion object {
        private var cleanMasterPackage = "com.cleanmaster.security"
    }
}
