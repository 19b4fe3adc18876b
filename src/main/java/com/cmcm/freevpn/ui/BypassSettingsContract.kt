/*
 * Declares what a bypass settings screen needs from its provider: four title string resources, the
 * stored bypass package list and switch, and a builder that turns installed packages into an
 * AppListModel.
 */
package com.cmcm.freevpn.ui

import android.content.pm.PackageInfo
import android.support.annotation.StringRes

interface BypassSettingsContract {
    @get:StringRes
    val mainTitleRes: Int
    @get:StringRes
    val selectedTitleRes: Int
    @get:StringRes
    val othersTitleRes: Int
    @get:StringRes
    val offTitleRes: Int

    var bypassAppList: ArrayList<String>
    var isBypassVpnEnabled: Boolean

    fun buildBypassAppList(installed: MutableList<PackageInfo>,
                           checkDefault: Boolean): AppListModel
}
