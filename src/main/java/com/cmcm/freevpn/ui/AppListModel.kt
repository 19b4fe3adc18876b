/*
 * Holds what buildBypassAppList returns: enabled package names, recommended apps, other apps and a
 * state flag.
 */
package com.cmcm.freevpn.ui

data class AppListModel(val enabled: MutableList<String>,
                        val recommend: MutableList<AppListSettingActivity.AppData>,
                        val notEnabled: MutableList<AppListSettingActivity.AppData>,
                        val enableStateUpdate: Boolean)
