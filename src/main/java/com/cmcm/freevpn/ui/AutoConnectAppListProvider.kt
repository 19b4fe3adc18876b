/*
 * Builds the data for an auto-connect app picker from installed packages. buildBypassAppList first
 * shrinks the passed list in place to packages that pass the system-app filter. It then sorts each
 * name into enabled names, a short recommended list or the rest, using category lists read lazily
 * through ConfigProperty and values from FreeVPNPref, and returns them as an AppListModel.
 * Recommended groups follow their list's order via IndexOrderComparator, while the rest follow
 * PriorityComparator. The bypassAppList property maps to the auto-connect enabled apps, and
 * setting it also removes those apps from the stored bypass-VPN list.
 */
package com.cmcm.freevpn.ui

import android.content.pm.PackageInfo
import android.text.TextUtils
import com.cmcm.freevpn.R
import com.cmcm.freevpn.delegate.ConfigProperty
import com.cmcm.freevpn.extensions.splitCommas
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.ui.AppListSettingActivity.AppData
import com.cmcm.freevpn.util.DebugLog
import com.cmcm.freevpn.util.autoconnect.AutoConnectController
import com.cmcm.freevpn.util.autoconnect.AutoConnectPackageFilter
import java.util.Collections

class AutoConnectAppListProvider : BaseAppListProvider() {
	companion object {
		/**
		 * Comma-separated source for stickOnTopList; these packages also pass the system-app
		 * filter through isInCustomWhiteList.
		 */
		private val customWhiteList = "com.whatsapp,com.facebook.orca,jp.naver.line.android,com.tencent.mm,com.bbm"

		/**
		 * Parsed once on first use and shared by every instance, since it lives in the companion
		 * object.
		 */
		val stickOnTopList: ArrayList<String> by lazy { customWhiteList.splitCommas() }
	}

	/**
	 * Each category list reads its ConfigProperty value only on the first access per provider
	 * instance, so a later change to that property is not seen by an existing instance.
	 */
	private val browsingAppList : ArrayList<String> by lazy {
		val recommendList by ConfigProperty("cloud_auto_conn_recomm_browsing_list",
			"com.android.chrome," + "com.google.android.youtube," + "com.pinterest," +
				"com.tumblr," + "com.medium.reader," + "com.android.browser," +
				"com.sec.android.app.sbrowser," + "com.UCMobile.intl," +
				"com.opera.mini.native," + "flipboard.app")
		recommendList.splitCommas()
	}

	/**
	 * Orders apps by the position of their package in orderList, so a recommended group keeps the
	 * order of its list; a package absent from the list gets index -1 and sorts first.
	 */
	class IndexOrderComparator(list: ArrayList<String>) : Comparator<AppData> {
		private var orderList = ArrayList<String>()

		init {
			orderList = list
		}

		override fun compare(arg1: AppData, arg2: AppData): Int {
			// With indexOf results 4 and 1 the difference is 3, placing arg1 after arg2.
			return orderList.indexOf(arg1.pkgName).minus(
				orderList.indexOf(arg2.pkgName))
		}
	}

	private val imAppList : ArrayList<String> by lazy {
		val recommendList by ConfigProperty("cloud_auto_conn_recomm_im_list",
			"com.whatsapp," + "com.facebook.katana," + "com.facebook.orca," +
				"com.instagram.android," + "com.twitter.android," + "com.snapchat.android," +
				"jp.naver.line.android," + "com.facebook.lite," + "com.google.android.talk," +
				"com.tencent.mm," + "com.skype.raider," + "com.bbm," + "com.google.android.apps.plus," +
				"com.android.email" + "," + "com.google.android.gm," + "com.kakao.talk," +
				"org.telegram.messenger," + "com.bsb.hike")
		recommendList.splitCommas()
	}

	private val bankAppList : ArrayList<String> by lazy {
		val recommendList by ConfigProperty("cloud_auto_conn_recomm_bank_list",
			"com.eg.android.AlipayGphone," + "cmb.pb," +
				"com.google.android.apps.walletnfcrel," +
				"com.cmbchina.ccd.pluto.cmbActivity," +
				"com.paypal.android.p2pmobile," + "com.mipay.wallet," +
				"com.chase.sig.android," + "com.wf.wellsfargomobile," +
				"com.creditkarma.mobile," + "com.snapwork.hdfc," +
				"com.sbi.SBIFreedomPlus," + "com.unionpay," +
				"com.axis.mobile," + "com.usaa.mobile.android.usaa," +
				"com.whizdm.moneyview," + "com.csam.icici.bank.imobile," +
				"com.htsu.hsbcpersonalbanking," +
				"com.citi.citimobile," + "com.discoverfinancial.mobile," +
				"com.venmo," + "com.infosys.android.ui," +
				"com.easy.currency.extra.androary," +
				"com.msf.kbank.mobile," + "com.squareup.cash," +
				"com.tdbank," + "com.ge.capital.konysbiapp," +
				"com.fss.umobile," + "in.chillr," +
				"com.yahoo.mobile.client.android.TWStock," +
				"com.usbank.mobilebanking," + "com.pnc.ecommerce.mobile," +
				"com.kpmoney.android," + "com.esunbank," +
				"com.fubon.mbank," + "com.infonow.bofa," +

				"com.alibaba.aliexpresshd," + "com.ebay.mobile," +
				"com.contextlogic.wish," + "com.myntra.android," +
				"com.contextlogic.geek," + "com.zalora.android," +
				"com.amazon.mShop.android.shopping," +
				"com.lazada.android," + "com.walmart.android," +
				"com.kohls.mcommerce.opal," + "com.jabong.android," +
				"com.inditex.pullandbear," + "com.overstock," +
				"com.biggu.shopsavvy," + "com.rarewire.forever21," +
				"com.hm," + "com.inditex.zara," + "com.asos.app," +
				"com.reebonz.fashion," + "com.usablenet.mobile.walgreen," +
				"com.ikea.catalogue.android," + "air.com.avon.mobile.AvonMobile," +
				"com.ticketmaster.mobile.android.na," + "com.kmart.android," +
				"com.aircrunch.shopalerts," + "com.jcp," +
				"com.seatgeek.android," + "com.sears.shopyourway," +
				"com.priceline.android.negotiator," + "com.stubhub")
		recommendList.splitCommas()
	}

	/**
	 * Packages that buildBypassAppList enables on its own under the showAll or switch conditions,
	 * and that isInCustomWhiteList treats as whitelisted.
	 */
	private val defaultEnableList: ArrayList<String> by lazy {
		val recommendList by ConfigProperty("auto_conn_default_enable_list",

			"com.android.chrome," +
				"com.opera.browser," +
				"org.mozilla.firefox," +
				"org.mozilla.focus," +
				"com.cloudmosa.puffinFree," +
				"mobi.mgeek.TunnyBrowser," +
				"com.sec.android.app.sbrowser.beta," +
				"com.ksmobile.cb," +
				"com.microsoft.emmx," +
				"com.chrome.beta," +
				"com.UCMobile.intl," +
				"com.opera.mini.native," +
				"com.explore.web.browser," +
				"com.cmcm.armorfly" + "," +
				"org.mozilla.firefox_beta," +
				"com.apusapps.browser," +
				"com.google.android.youtube," +
				"com.facebook.katana," +
				"com.facebook.lite," +
				"com.twitter.android")

		recommendList.splitCommas()
	}

	/**
	 * Reads the auto-connect enabled apps from AutoConnectController; the setter stores the new
	 * value comma-joined in autoConnEnabledList.
	 */
	override var bypassAppList: ArrayList<String>
		get() = AutoConnectController.getEnabledApps()
		set(value) {
			FreeVPNPref.getIns().autoConnEnabledList = TextUtils.join(",", value)
			// Reads the list back through the getter, so the removal below uses whatever
			// AutoConnectController reports after the write.
			val enabledApps = bypassAppList
			// drop newly enabled apps from the bypass list
			val remaining = FreeVPNPref.getIns().byPassVPNAppList.splitCommas().filter { !enabledApps.contains(it) }
			// With enabled apps a,c and a stored bypass list a,b, the saved bypass list becomes b.
			FreeVPNPref.getIns().byPassVPNAppList = TextUtils.join(",", remaining)
		}

	override val mainTitleRes get() = R.string.vpn_ac_title

	override val offTitleRes get() = R.string.vpn_ac_welcome_subtitle

	override val selectedTitleRes get() = R.string.vpn_ac_apps_protected

	override val othersTitleRes get() = R.string.vpn_ac_apps_other

	/**
	 * The getter always reports false; assigning it only stores the auto-connect switch state.
	 */
	override var isBypassVpnEnabled: Boolean get() = false

		set(enable) {
		FreeVPNPref.getIns().isAutoConnectSwitchOn = enable
	}

	/**
	 * Puts stickOnTopList packages ahead of all others; within each of the two groups apps sort by
	 * name ignoring case.
	 */
	class PriorityComparator : Comparator<AppData> {
		override fun compare(arg0: AppData, arg1: AppData): Int {
			return if (isStickOnTop(arg0) && !isStickOnTop(arg1)) {
				-1
			} else if (!isStickOnTop(arg0) && isStickOnTop(arg1)) {
				1
			} else {
				arg0.mAppName.compareTo(arg1.mAppName, ignoreCase = true)
			}
		}

		private fun isStickOnTop(appData: AppData): Boolean {
			return stickOnTopList.contains(appData.pkgName)
		}
	}

	/**
	 * Mutates pkglist, so the caller's list holds only the kept packages afterwards; showAll lets
	 * default-enabled packages be enabled even when auto connect is already on or resigned.
	 */
	override fun buildBypassAppList(pkglist: MutableList<PackageInfo>, showAll: Boolean): AppListModel {
		val prefixfilter = AutoConnectPackageFilter()

		val origSize = pkglist.size
		// shrink pkglist in place to the packages that pass the filter
		var writeIndex = 0
		(0 until origSize).map { pkglist[it] }.filter {
			// Non-system apps are always kept; a system app is kept only if it has internet
			// permission and is either whitelisted by isInCustomWhiteList or matched by the prefix
			// filter.
			when {
				!AutoConnectPackageFilter.isSystemApp(it) -> true

				!AutoConnectPackageFilter.hasInternetPermission(it) -> {
					StringBuilder().append(it.packageName).append(" has no internet permission")
					DebugLog.flush()
					false
				}

				isInCustomWhiteList(it) -> {
					StringBuilder().append(it.packageName).append(" is in custom white list")
					DebugLog.flush()
					true
				}

				prefixfilter.isPrefixMatched(it.packageName) -> {
					StringBuilder().append(it.packageName).append(" prefix matched ")
					DebugLog.flush()
					true
				}
				else -> {
					StringBuilder().append(it.packageName).append(" is not in white list")
					DebugLog.flush()
					false
				}
			}
		}.forEach {
			// Results are written back from index 0, which works because filter already produced a
			// separate list; for example 10 packages with 4 kept fill indices 0 to 3.
			pkglist[writeIndex] = it
			writeIndex++
		}
		// Removes the stale tail, indices 4 to 9 in that example, so pkglist.size becomes the kept
		// count.
		pkglist.subList(writeIndex, origSize).clear()
		StringBuilder("shrink from ").append(origSize).append(" to ").append(pkglist.size)
		DebugLog.flush()

		val enabledList = mutableListOf<String>()
		val browseApps = mutableListOf<AppData>()
		val socialApps = mutableListOf<AppData>()
		val bankApps = mutableListOf<AppData>()
		val notRecommendList = mutableListOf<AppData>()
		val restApps = mutableListOf<AppListSettingActivity.AppData>()
		val byPassVpnList = FreeVPNPref.getIns().byPassVPNAppList.splitCommas()
		var switch = false
		pkglist.asSequence().map {
			it.packageName
		}.filter {
			// When the bypass-VPN switch is on, packages in the stored bypass list are left out of
			// every group.
			!FreeVPNPref.getIns().isBypassVpnSwitch(false) || !byPassVpnList.contains(it)
		}.forEach {
			// Branches are checked in order, so a package in several lists lands only in the first
			// match; com.android.chrome is both default-enabled and a browsing app, and goes to
			// browsing only when the default branch does not apply.
			when {
				// add default enabled apps when showing all, or when auto connect is neither switched on nor resigned
				(showAll || !(FreeVPNPref.getIns().isAutoConnectSwitchOn
						|| FreeVPNPref.getIns().isAutoConnectResigned))
						&& defaultEnableList.contains(it) -> {
					enabledList.add(it)
					// Records that at least one default-enabled package was added, returned as
					// enableStateUpdate.
					switch = true
				}

				// add custom enabled apps if not default enabled
				bypassAppList.contains(it) -> enabledList.add(it)

				browsingAppList.contains(it) -> browseApps.add(AppListSettingActivity.AppData(it, AppData.TYPE_HIDE))

				imAppList.contains(it) -> socialApps.add(AppListSettingActivity.AppData(it, AppData.TYPE_PROTECT))

				bankAppList.contains(it) -> bankApps.add(AppListSettingActivity.AppData(it, AppData.TYPE_ENCRYPT))

				else -> notRecommendList.add(AppListSettingActivity.AppData(it, AppData.TYPE_NONE))
			}
		}

		// Every package in these groups came from the matching list, so each has a non-negative
		// index; the comparators get copies of the lists.
		Collections.sort(browseApps, IndexOrderComparator(ArrayList(browsingAppList)))
		Collections.sort(socialApps, IndexOrderComparator(ArrayList(imAppList)))
		Collections.sort(bankApps, IndexOrderComparator(ArrayList(bankAppList)))

		// The tail is copied before the subList view is cleared, since clearing first would empty
		// the copy's source; for example 5 browsing apps keep 3 recommended and move 2 to the
		// others.
		var browseExtra: MutableList<AppListSettingActivity.AppData> = if (browseApps.size > 3) ArrayList(browseApps.subList(3, browseApps.size)) else mutableListOf()
		if (browseApps.size > 3) {
			browseApps.subList(3, browseApps.size).clear()
		}

		var socialExtra = if (socialApps.size > 3) ArrayList(socialApps.subList(3, socialApps.size)) else mutableListOf()
		if (socialApps.size > 3) {
			socialApps.subList(3, socialApps.size).clear()
		}

		// Bank and shopping apps keep only 2 recommended slots, against 3 each for browsing and
		// social.
		var bankExtra = if (bankApps.size > 2) ArrayList(bankApps.subList(2, bankApps.size)) else mutableListOf()
		if (bankApps.size > 2) {
			bankApps.subList(2, bankApps.size).clear()
		}

		// Recommended apps are grouped browse, social, bank, each group in its list order.
		restApps.addAll(browseApps)
		restApps.addAll(socialApps)
		restApps.addAll(bankApps)
		notRecommendList.addAll(browseExtra)
		notRecommendList.addAll(socialExtra)
		notRecommendList.addAll(bankExtra)

		// Overflow from the categories is mixed with unlisted apps and reordered by
		// PriorityComparator, so it loses its list order.
		Collections.sort(notRecommendList, PriorityComparator())

		// Maps enabledList to enabled, restApps to recommend, notRecommendList to notEnabled and
		// switch to enableStateUpdate.
		return AppListModel(enabledList, restApps, notRecommendList, switch)
	}

	/**
	 * True for any default-enabled package as well as any stickOnTopList package.
	 */
	private fun isInCustomWhiteList(it: PackageInfo) = if (!defaultEnableList.contains(it.packageName)) stickOnTopList.contains(it.packageName) else true
}
