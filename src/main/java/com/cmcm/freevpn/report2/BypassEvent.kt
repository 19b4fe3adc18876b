/*
 * Describes one bypass report as an event name and a bundle; send hands it to the inherited report
 * method with 1.
 */
package com.cmcm.freevpn.report2

import android.os.Bundle

class BypassEvent @JvmOverloads constructor(
        private val interfaceType: Long,
        private val actionType: Long,
        private val app: String = "") : ReportEvent() {

    override fun getEventName(): String =
            "cmvpn_bypass_vpn"

    override fun toBundle(): Bundle {
        return Bundle().apply {
            // toByte keeps only the low 8 bits, so a type of 200 would be stored as -56.
            putByte("interface", interfaceType.toByte())
            putByte("action", actionType.toByte())
            putString("app", app)
            putShort("ver", 0)
        }
    }

    fun send() {
        report(1)
    }
}
