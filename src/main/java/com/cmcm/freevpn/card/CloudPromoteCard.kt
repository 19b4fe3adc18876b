/*
 * Shows the cloud-configured promotion card for the pid-less default placement. canShow must run
 * first: it loads the card through CloudCardHelper.getDefaultCard and stores it. onViewInflated
 * then binds title, subtitle and image from that stored data, and binds nothing if it is null. A
 * tap records the click, opens gpUrl, reports it and asks the host to refresh; show and click
 * events carry the card's package name.
 */
package com.cmcm.freevpn.card

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.R
import com.cmcm.freevpn.cards.BaseCard
import com.cmcm.freevpn.cards.CardFilter
import com.cmcm.freevpn.extensions.openLink
import com.cmcm.freevpn.report2.NewsCardEvent
import com.cmcm.freevpn.util.DisplayUtils

class CloudPromoteCard(context: Context) : BaseCard(context) {

    private var cloudCard: CloudCardData? = null

    override fun getLayoutId(): Int = R.layout.cloud_app_promote_card

    override fun canShow(filter: CardFilter): Boolean {
        // Each call reloads from cloud config and preferences, so the answer can change between
        // calls, for example once a click starts the show interval.
        cloudCard = CloudCardHelper.getDefaultCard()
        return cloudCard != null
    }

    override fun getShowOrder(): Int {
        return 21
    }

    override fun getCardType(): Int {
        return 10008
    }

    override fun onViewInflated() {
        cloudCard?.apply {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, 0, DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10f))
            findViewById<View>(R.id.card_root).apply {
                layoutParams = params
                setOnClickListener {
                    handleClick(this@CloudPromoteCard)
                }
            }
            findViewById<TextView>(R.id.title).text = title
            findViewById<TextView>(R.id.subtitle).text = subtitle

            val imageView = findViewById<ImageView>(R.id.image)

            // DATA keeps the downloaded source image in Glide's disk cache.
            val options = com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
            val activityContext = mContext
            // The image loads only for an Activity that is not finishing and, on API 17 and later
            // where isDestroyed exists, not destroyed. Otherwise the ImageView stays as inflated,
            // and any exception from Glide is swallowed.
            if (activityContext is Activity
                && !activityContext.isFinishing
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activityContext.isDestroyed)
            ) {
                try {
                    com.bumptech.glide.Glide.with(imageView)
                        .load(imgUrl)
                        .apply(options)
                        .into(imageView)
                } catch (ignore: Exception) {
                }
            }
        }
    }

    /**
     * Set on the first onShow so the show event is reported once per instance.
     */
    var mReportShow = false

    override fun onShow() {
        super.onShow()
        if (!mReportShow) {
            mReportShow = true
            reportEvent(1)
        }
    }

    private fun reportEvent(action: Byte) {
        // A missing card or package is reported as an empty package name.
        val pkg = cloudCard?.run { pkg } ?: ""
        NewsCardEvent(13, action, pkg).send()
    }

    companion object {
        /**
         * The click is recorded before the refresh, so the next canShow sees the new last click
         * time. The refresh runs even when no card was loaded.
         */
        fun handleClick(card: CloudPromoteCard) {
            val cloudCard = card.cloudCard
            cloudCard?.run {
                CloudCardHelper.recordDefaultClick()
                card.context.openLink(gpUrl ?: "")
                card.reportEvent(2)
            }
            card.hostCallback?.refresh()
        }
    }
}
