/*
 * Defines a result card that reports a show event once per instance. When tapped, it refreshes the
 * host, reports a click, records the click count and time in preferences, and hands off to the
 * usage-access permission request with code 3. Layout parameters and padding are set in code after
 * inflation. A companion helper sends every event with the same card code, so it can be called
 * without an instance.
 */
package com.cmcm.freevpn.card

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.R
import com.cmcm.freevpn.cards.BaseCard
import com.cmcm.freevpn.cards.CardFilter
import com.cmcm.freevpn.permission.UsageAccessHelper
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.report2.NewsCardEvent
import com.cmcm.freevpn.util.DisplayUtils

class AutoConnectCard(context: Context) : BaseCard(context) {
    var mReportShow = false
    private var cardView: View? = null

    /**
     * mReportShow makes the show event go out only on the first onShow of this instance, however
     * often the card is shown again.
     */
    override fun onShow() {
        super.onShow()
        if (!mReportShow) {
            mReportShow = true
            reportEvent(1)
        }
    }

    /**
     * Returns false for any filter passed in.
     */
    override fun canShow(filter: CardFilter): Boolean {
        return false
    }

    override fun getShowOrder(): Int {
        return 22
    }

    override fun getCardType(): Int {
        return 10007
    }

    override fun getLayoutId(): Int {
        return R.layout.card_autoconnect
    }

    override fun onViewInflated() {
        cardView = findViewById(R.id.card_root)

        // Full width, content height and a 10 dp gap below; the padding that follows is 15 dp left
        // and right and 0 top and bottom.
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10f))
        cardView?.setLayoutParams(params)
        cardView?.setPadding(DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15f), 0,
                DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15f),
                DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 0f))
        // Every tap repeats all steps, so the stored click count rises by one per tap and the
        // click time is overwritten each time.
        cardView?.setOnClickListener { v ->
            hostCallback?.refresh()
            reportEvent(2)
            PrefHelper.getInstance().incrementAutoconnectCardClickCount()
            PrefHelper.getInstance().recordAutoconnectCardClickTime()
            UsageAccessHelper.handlePermissionRequest(3)
        }
    }

    companion object {
        /**
         * Within this file, action 1 is sent on the first show and action 2 on each tap.
         */
        fun reportEvent(action: Byte) {
            NewsCardEvent(12, action).send()
        }
    }

}
