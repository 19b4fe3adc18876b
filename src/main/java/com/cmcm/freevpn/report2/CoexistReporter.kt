/*
 * Scans installed packages, at most once per calendar day, for apps on a watch list and reports
 * each match as a package monitor event. reportCoexistApps checks and stamps the last-run time in
 * preferences, then posts the scanner to the common worker thread. The scanner splits the
 * cloud-configured list into exact package names and substring patterns.
 */
package com.cmcm.freevpn.report2

import android.content.pm.PackageManager
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.receiver.WorkerThread
import com.cmcm.freevpn.util.DateUtils2
import com.cmcm.freevpn.util.DebugLog
import com.taltezo.essential.config.CubeCfgDataWrapper
import java.util.Date

object CoexistReporter {

    private const val SHARED_KEY_PREFIX_COEXIST = "coexist_"
    private const val SHARED_KEY_COEIXST_REPORT_TIME = SHARED_KEY_PREFIX_COEXIST + "report_time"

    private const val DEFAULT_WATCH_LIST = "*vpn,com.ksmobile.cb,com.cleanmaster.security,com.taltezo.lite"
    private const val SEP = ","

    @JvmStatic
    fun reportCoexistApps() {
        // 已存在志同类产品
        val time = FreeVPNPref.getIns().getLong(SHARED_KEY_COEIXST_REPORT_TIME, 0L)
        // A stored time of 0 means the scan has never run; any stored time falling on today skips
        // it.
        if (time != 0L && DateUtils2.isToday(Date(time))) {
            return
        }
        // The stamp is written before the scan runs, so a scan that fails still counts as today's
        // run.
        FreeVPNPref.getIns().putLong(SHARED_KEY_COEIXST_REPORT_TIME, System.currentTimeMillis())

        val workerThread = WorkerThread.getCommon()
        workerThread.post(CoexistScanner)
    }

    private object CoexistScanner : Runnable {

        override fun run() {
            val watchList = CubeCfgDataWrapper.getCloudString("cm_vpn", "coexist_watch_list", DEFAULT_WATCH_LIST)
            val items = watchList.split(SEP)

            // Entries with "*" are substrings to look for in package names
            val watchPatterns = items.filter { it.contains("*") }.map {
                // Every asterisk is removed, so "*vpn" becomes "vpn" and matches any package name
                // containing it; an entry of only "*" becomes empty and matches every package.
                it.replace("*", "")
            }

            val watchPackages = items.filterNot { it.contains("*") }

            val app = FreeVPNApplication.getInstance()!!
            val packageList =
                    app.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

            packageList.asSequence().filter {
                // The app's own package is never reported, even when a pattern matches it.
                if (it.packageName == "com.cmcm.freevpn") return@filter false

                if (watchPackages.contains(it.packageName)) return@filter true

                watchPatterns.any { pat ->
                    it.packageName.contains(pat)
                }
            }.forEach {
                val tag = CoexistReporter.javaClass.simpleName
                val message = StringBuilder("Find coexist app ").append(it.packageName).append(' ').append(it.versionCode)
                DebugLog.e()
                PackageMonitorEvent(it.packageName, it.versionCode.toString()).report(1)
            }
        }
    }
}
