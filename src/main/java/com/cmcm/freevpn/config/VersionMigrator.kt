/*
 * Turns Easy Connect on where cloud switches require it. A fresh install with no recorded
 * migration version stores a fixed marker, so that branch runs once, and follows the forced
 * switch. The all-user switch then enables it unless isEasyConnectEnabledBefore is already true.
 */
package com.cmcm.freevpn.config

import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.extensions.isFreshInstall
import com.cmcm.freevpn.pref.PrefHelper

/**
 * 版本迁移
 *
 * 此类用于版本迁移
 */
object VersionMigrator {

    fun runMigrations(){
        val app = FreeVPNApplication.getInstance()!!
        // 全新安装
        if (app.isFreshInstall() && PrefHelper.getInstance().getInt("migration_check_version", 0) == 0) {
            PrefHelper.getInstance().putInt("migration_check_version", 10631014)
            if (CloudConfig.isEasyConnectForced) {
                PrefHelper.getInstance().isEasyConnectEnabled = true
            }
        }
        if (CloudConfig.isEasyConnectForcedForAllUsers) {
            if (!PrefHelper.getInstance().isEasyConnectEnabledBefore) {
                PrefHelper.getInstance().isEasyConnectEnabled = true
            }
        }
    }
}
