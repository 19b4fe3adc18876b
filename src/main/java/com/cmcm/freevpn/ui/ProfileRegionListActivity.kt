/*
 * Lets the user pick a server profile region from RegionManager's profiles, shown sorted in a
 * list. Tapping a region whose cost exceeds the remaining quota opens an earn-score dialog.
 * Otherwise the region name goes back to the caller as the profile_id extra with RESULT_OK, and
 * the activity finishes. Every tap is reported through MainPageEvent. Without profiles, the list
 * header gives way to a not-available layout and the banner is hidden. Dialogs are dismissed on
 * pause and destroy.
 */
package com.cmcm.freevpn.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import com.cmcm.freevpn.R
import com.cmcm.freevpn.Styleables
import com.cmcm.freevpn.accountplan.quota.QuotaManager
import com.cmcm.freevpn.extensions.hide
import com.cmcm.freevpn.extensions.show
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.report2.MainPageEvent
import com.cmcm.freevpn.server.RegionManager
import com.cmcm.freevpn.server.ServerInfo
import com.cmcm.freevpn.vpnstate.AccountPlanManager
import com.cmcm.freevpn.ui.adapter.ProfileRegionAdapter
import com.cmcm.freevpn.ui.dialog.EarnScoreDialog
import com.cmcm.freevpn.util.DebugLog
import com.cmcm.freevpn.util.ViewUtils
import java.util.Collections

class ProfileRegionListActivity :  BaseAppCompatActivity() {
    private var accountPlanManager: QuotaManager? = null
    private lateinit var regionAdapter: ProfileRegionAdapter

    /**
     * Holds the sorted profiles. List positions index directly into it, so it must match the
     * adapter's order.
     */
    private var regions: ArrayList<ServerInfo> = ArrayList()
    private var progressDialog: ProgressDialog? = null
    private var countdownDialog: EarnScoreDialog? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.profile_region_layout)
        ViewUtils.expandTouchArea(findViewById<RelativeLayout>(Styleables.Id.select_location_layout),
                findViewById<IconFontTextView>(Styleables.Id.select_location_close),
                -60, -65)
        findViewById<IconFontTextView>(Styleables.Id.select_location_close).setOnClickListener {finish()}

        // The click handler reads the quota through this field, so it has to be set before the
        // list is bound.
        accountPlanManager = AccountPlanManager.getInstance() as QuotaManager
        //Check Black Friday Banner State
        PrefHelper.getInstance()
        if (PrefHelper.shouldShowBlockFridayBanner()) {
            findViewById<LinearLayout>(Styleables.Id.black_friday_banner_main).show()
            findViewById<TypefacedTextView>(Styleables.Id.ad_title_txt).text = resources.getString(R.string.vpn_connected_card_shop_access_title_black)
            findViewById<TypefacedTextView>(Styleables.Id.ad_description_txt).text = resources.getString(R.string.vpn_banner_shop_access_subtitle)

        }else {
            findViewById<LinearLayout>(Styleables.Id.black_friday_banner_main).hide()
        }
        if (RegionManager.hasProfiles) {
            regions.addAll(RegionManager.profiles as MutableList<ServerInfo>)

            // A non-empty list is bound and the method returns. Falling through to the end shows
            // the not-available state instead.
            if (!regions.isEmpty()) {
                if (regions.size > 1) {
                    // Sorting uses ServerInfo's natural ordering, and a single entry is left as it
                    // is.
                    Collections.sort(regions)
                }

                regionAdapter = ProfileRegionAdapter(this, regions)
                findViewById<ListView>(Styleables.Id.regions_lv).adapter = regionAdapter
                findViewById<ListView>(Styleables.Id.regions_lv).onItemClickListener = RegionItemClickListener()
                regionAdapter.notifyDataSetChanged()
                return
            }
        }
        findViewById<View>(Styleables.Id.layout_divider2).hide()
        findViewById<LinearLayout>(Styleables.Id.header_layout).hide()
        findViewById<RelativeLayout>(Styleables.Id.vpn_not_available_layout).show()
        findViewById<LinearLayout>(Styleables.Id.black_friday_banner_main).hide()
    }

    override fun getFitsSystemWindowsViewIds(): IntArray {
        return intArrayOf(R.id.root_layout)
    }

    override fun onPause() {
        super.onPause()
        javaClass.simpleName
        DebugLog.flush()
        // The earn-score dialog is dropped on pause, so the next tap with too little quota builds
        // a fresh one.
        if (countdownDialog != null) {
            countdownDialog!!.dismiss()
        }
        countdownDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
        // The adapter is assigned only when profiles exist, so this check keeps the empty-state
        // path from reading an uninitialised lateinit.
        if (this::regionAdapter.isInitialized) {
            regionAdapter.unregisterListener()
        }
    }


    private inner class RegionItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
            try {
                val item = regions[position]
                val manager = accountPlanManager!!

                val total = manager.getTotalQuota()
                val needed = item.getCost()
                // Negative totals count as zero. With a total of 30 and a cost of 50, the dialog
                // asks for 50 - 30 = 20 more. With a total of -5 and a cost of 10, it asks for 10.
                val l1 = Math.max(total, 0).toLong()
                this@ProfileRegionListActivity.javaClass.simpleName
                DebugLog.flush()

                if (l1 < needed) {
                    val i1 = item.getCost() - l1
                    // Only one dialog is shown at a time. A new one is built only when none exists
                    // or the previous one is no longer showing.
                    if (countdownDialog == null || !countdownDialog!!.isShowing) {
                        countdownDialog = EarnScoreDialog(this@ProfileRegionListActivity, item.address, i1.toInt(), 11)
                        countdownDialog!!.showWithDelay(80)
                    }
                } else {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("profile_id", item.name)
                    })
                    finish()
                }
                // The tap is reported whether the region was chosen or the dialog opened, and the
                // cost is narrowed to Short. Any exception in this handler is caught and ignored.
                submitRegion(item.name, item.getCost().toShort())
            } catch (ignore: Exception) {
            }

        }
    }
    companion object {
        /**
         * Sends a MainPageEvent carrying the region name and its cost.
         */
        fun submitRegion(name:String,cost:Short){
            MainPageEvent(name,cost).send()
        }
    }
}
