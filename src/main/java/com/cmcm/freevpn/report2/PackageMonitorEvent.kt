/*
 * Carries one installed package's name and version string as a report event, sent for each match
 * the coexist scan finds.
 */
package com.cmcm.freevpn.report2

import android.os.Bundle

class PackageMonitorEvent(
        private val pkg: String,
        private val version: String): ReportEvent() {

    override fun getEventName() =
            "cmvpn_pkg_monitor"

    override fun toBundle(): Bundle {
        return Bundle().apply {
            putString("pkg_name", pkg)
            putString("pkg_ver", version)
        }
    }
}
