package com.cmcm.freevpn.report2

import android.os.Build
import com.cmcm.freevpn.extensions.splitCommas
import com.cmcm.freevpn.pref.FreeVPNPref

/**
 * Reports nothing below API 21.
 */
object BypassReporter {


    /**
     * Reports that bypass is off, or one event per bypassed app when it is on.
     */
    @JvmStatic
    fun reportBypassApps() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (!FreeVPNPref.getIns().isBypassVpnSwitch(false)) {
                // Action 5 means bypass is off. Action 4 is sent once per app in the
                // comma-separated list.
                BypassEvent(4L, 5L).send()
            } else {
                val result = FreeVPNPref.getIns().byPassVPNAppList
                for (app in result.splitCommas()) {
                    BypassEvent(4, 4, app).send()
                }
            }
        }
    }
}
