/*
 * Backs the bypass settings screen with state kept in preferences. The bypass list is stored as
 * one comma-joined string, and every write also removes the new bypass packages from the
 * auto-connect enabled list. buildBypassAppList sorts the installed packages and splits them into
 * an otherList of bypassed or pre-selected packages and a selectedList of the rest. On the first
 * call it uses a remote-configured default list, then clears the first-run flag and turns the
 * bypass switch on. The switch getter also needs the intro-shown flag from BypassVpnDialog.
 */
package com.cmcm.freevpn.ui

import android.content.pm.PackageInfo
import android.text.TextUtils
import com.cmcm.freevpn.R
import com.cmcm.freevpn.delegate.ConfigProperty
import com.cmcm.freevpn.delegate.PrefProperty
import com.cmcm.freevpn.extensions.isUserApp
import com.cmcm.freevpn.extensions.splitCommas
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.ui.AppListSettingActivity.AppData
import com.cmcm.freevpn.ui.dialog.BypassVpnDialog
import com.cmcm.freevpn.util.DebugLog
import com.cmcm.freevpn.util.PackageUtils
import com.cmcm.freevpn.util.autoconnect.AutoConnectController

class BypassVpnSettingsPresenter : BaseAppListProvider() {

    /**
     * Stays true until the first buildBypassAppList call clears it, and decides whether default
     * packages go straight into otherList.
     */
    private var byPassVPNFirstEnabled by PrefProperty("by_pass_vpn_firstenabled", true)
    /**
     * Parsed once per presenter on first use, with the config value given defaultPackages as its
     * default.
     */
    private val byPassVPNDefaultEnableList : ArrayList<String> by lazy {
        val recommendList by ConfigProperty("cloud_by_pass_vpn_suggestion_list", defaultPackages)
        recommendList.splitCommas()
    }

    /**
     * The defaults are joined with commas so they share the format that splitCommas parses from
     * the config value.
     */
    companion object {
        // package names use lowercase
        @Suppress("MemberVisibilityCanPrivate")
        val defaultPackages = arrayOf("com.mobilityflow.torrent", "com.bittorrent.client", "com.utorrent.client", "com.utorrent.web",
                "com.utorrent.client.pro", "com.bittorrent.client.pro", "com.bittorrent.android.btremote",
                "com.bittorrent.bundle", "com.delphicoder.flud", "com.frostwire.android", "com.futorrent.torrent.client",
                "com.gabordemko.torrnado", "intelligems.torrdroid", "org.transdroid.lite", "hu.tagsoft.ttorrent.lite",
                "com.teeonsoft.ztorrent", "com.akingi.torrent", "com.vuze.torrent.downloader", "com.paolod.torrentsearch2",
                "com.tencent.qqlive", "com.sohu.sohuvideo", "com.qiyi.video.pad", "com.sceneway.kankan.market3",
                "com.qiyi.video", "com.youku.phone", "com.letv.android.client"
        ).joinToString(",")
    }

    override val mainTitleRes: Int get() = R.string.vpn_bypass_set_item_main
    override val selectedTitleRes: Int get() = R.string.vpn_bypass_list_selected
    override val othersTitleRes: Int get() = R.string.vpn_bypass_list_others
    override val offTitleRes: Int get() = R.string.vpn_bypass_set_item_off

    /**
     * Each read splits the stored string again, so callers always get a new list. A write joins
     * the given list with commas.
     */
    override var bypassAppList: ArrayList<String>
        get() = FreeVPNPref.getIns().byPassVPNAppList.splitCommas()
        set(value) {
            FreeVPNPref.getIns().byPassVPNAppList = TextUtils.join(",", value)
            val bypassVpnList = bypassAppList
            val defaultEnabledList = AutoConnectController.getEnabledApps()
            // Keeps only auto-connect apps that are not bypassed. Example: if auto-connect enables
            // a and b and the new bypass list is [b], the stored auto-connect list becomes "a".
            val excludeList = defaultEnabledList.filter { !bypassVpnList.contains(it) }
            FreeVPNPref.getIns().autoConnEnabledList = TextUtils.join(",", excludeList)
        }

    /**
     * Sorts the caller's list in place, so its order changes. The third list passed to
     * AppListModel is always empty.
     */
    override fun buildBypassAppList(installed: MutableList<PackageInfo>, checkDefault: Boolean): AppListModel {
        val otherList = ArrayList<String>()
        val selectedList = ArrayList<AppData>()
        val photoList = ArrayList<AppData>()
        // System app bottom
        installed.sortWith(kotlin.Comparator { info1, info2 ->
            if (info1?.applicationInfo?.isUserApp() != info2?.applicationInfo?.isUserApp()) {
                if (info1?.applicationInfo?.isUserApp() == true) -1 else 1
            } else {
                val label1 = PackageUtils.getAppNameFromPkgName(info1?.packageName)
                val label2 = PackageUtils.getAppNameFromPkgName(info2?.packageName)
                label1.compareTo(label2)
            }
        })

        // Read before the flag is cleared, so this call still runs as the first run, while every
        // later call sees false.
        val firstEnabled = isFirstEnabled()
        if (firstEnabled) {
            byPassVPNFirstEnabled = false
            FreeVPNPref.getIns().setBypassVpnSwitch(true)
        }
        DebugLog.d(javaClass.simpleName, bypassAppList.toString())

        // bypassAppList is read and split from preferences again on each pass through this loop.
        for (packageName in installed.asSequence().map { it.packageName }) {
            // Record added package names to auto select in the other list
            if (bypassAppList.contains(packageName)) {
                otherList.add(packageName)
            } else {
                // `or` evaluates both sides. Example: a package named x.torrent.y that is not yet
                // bypassed lands in otherList on the first run, and in selectedList with TYPE_NONE
                // on later runs.
                if (packageName.contains("torrent") or (packageName in byPassVPNDefaultEnableList)) {
                    if (firstEnabled) {
                        otherList.add(packageName)
                    } else {
                        selectedList.add(AppData(packageName, AppData.TYPE_NONE))
                    }
                } else {
                    // Any package that is not bypassed and matches no default rule is listed with
                    // TYPE_BLOCK.
                    selectedList.add(AppData(packageName, AppData.TYPE_BLOCK))
                }
            }
        }

        return AppListModel(otherList, photoList, selectedList, firstEnabled)
    }

    /**
     * The getter returns false whenever the dialog-shown flag is unset, whatever the stored switch
     * value is.
     */
    override var isBypassVpnEnabled: Boolean
        // Enabled only once the intro dialog has been shown
        get() = FreeVPNPref.getIns().isBypassVpnSwitch(isFirstEnabled())
                && BypassVpnDialog.isDialogShown()
        set(enable) = FreeVPNPref.getIns().setBypassVpnSwitch(enable)

    private fun isFirstEnabled() = byPassVPNFirstEnabled
}
