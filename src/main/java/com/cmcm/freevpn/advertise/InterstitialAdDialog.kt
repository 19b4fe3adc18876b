/*
 * Builds an interstitial dialog, on top of CmsAlertDialogBuilder, that promotes a related app from
 * cloud card data. The init block inflates the layout, binds the views, attaches it as content,
 * hides the builder's title and buttons and dims the window. Nothing here sets the texts; the
 * public view fields and loadImage are there for that. loadImage fetches bitmaps with Glide and
 * picks the corner treatment by which view it targets, using createRoundedBitmap for the cover.
 * dismiss cancels those Glide loads, and the two nested listeners log an event, then either
 * blacklist the package or open its store link before dismissing.
 */
package com.cmcm.freevpn.advertise

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.R
import com.cmcm.freevpn.card.CloudCardData
import com.cmcm.freevpn.card.CloudCardHelper
import com.cmcm.freevpn.extensions.openLink
import com.cmcm.freevpn.extensions.show
import com.cmcm.freevpn.report2.NewsCardEvent
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder
import com.cmcm.freevpn.util.ActivityUtil
import com.cmcm.freevpn.util.ViewUtils

/**
 * 插屏亲友推荐Dialog
 */
class InterstitialAdDialog(ctx: Context, cardData: CloudCardData) : CmsAlertDialogBuilder(ctx) {

    private lateinit var dialogView: View
    private val context2: Context
    val adData: CloudCardData
    lateinit var coverImage: ImageView
    lateinit var iconImage: ImageView
    lateinit var titleText: TextView
    lateinit var descriptionText: TextView
    private lateinit var ctaButton: TextView
    private lateinit var choiceLayout: FrameLayout
    private lateinit var closeButton: View
    lateinit var ctaText: TextView
    lateinit var negativeText: TextView
    private lateinit var mainView: View

    init {
        context2 = ctx
        adData = cardData
        // inflate上去
        val view = LayoutInflater.from(context2).inflate(R.layout.family_ad_dialog, null)
        // If inflation returned null, none of the lateinit views would be set, and any later
        // access to them throws.
        view?.let { v ->
            coverImage = v.findViewById(R.id.interstitial_ad_cover_img)
            iconImage = v.findViewById(R.id.family_app_icon)
            titleText = v.findViewById(R.id.interstitial_ad_title_txt)
            descriptionText = v.findViewById(R.id.interstitial_ad_description_txt)
            ctaButton = v.findViewById(R.id.interstitial_ad_nativeAdCallToAction)
            choiceLayout = v.findViewById(R.id.interstitial_ad_choice_layout)
            closeButton = v.findViewById(R.id.interstitial_ad_close)

            // The close button only dismisses; it records no event.
            closeButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(paramView: View) {
                    dismiss()
                }
            })
            // This is the same id as ctaButton, so ctaText and ctaButton point to the one view.
            ctaText = v.findViewById(R.id.interstitial_ad_nativeAdCallToAction)
            negativeText = v.findViewById(R.id.interstitial_ad_nativeAd_negative)
            mainView = v.findViewById(R.id.interstitial_main_view)
            dialogView = v
            // addContentView上去
            addContentView(this.dialogView)
            hideTitleSpace()
            hideGoBackButton()
            hideContinueButton()
            // Black with alpha 153 of 255, about 60% opacity.
            setWindowType(Color.argb(153, 0, 0, 0))
            closeButton.show()
        }
    }

    /**
     * Returns without loading when the hosting activity is finishing or dead, or destroyed on API
     * 17 and up, where isDestroyed exists; an empty url hides the view instead of loading.
     */
    fun loadImage(url: String?, imageView: ImageView?) {
        if (context2 is Activity) {
            val activity = context2 as Activity
            if (activity.isFinishing
                    || ActivityUtil.isActivityDead(activity)) {
                return
            }
        }
        if (imageView == null) return
        if (TextUtils.isEmpty(url)) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            if (context2 is Activity
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && (context2 as Activity).isDestroyed) {
                return
            }
            Glide.with(context2)
                    .asBitmap()
                    .load(url)
                    .into(object : BitmapImageViewTarget(imageView) {
                        // Overriding setResource without calling super means only the two branches
                        // below set an image; a view that is neither the icon nor the cover gets
                        // nothing.
                        override fun setResource(bm: Bitmap?) {
                            if (imageView!!.id == iconImage.id) {
                                // The icon gets 5dp rounded corners from a support-library
                                // drawable.
                                val drawable = RoundedBitmapDrawableFactory.create(context2.resources, bm)
                                drawable!!.setCornerRadius(ViewUtils.dpToPx(FreeVPNApplication.getInstance(), 5F).toFloat())
                                imageView!!.setImageDrawable(drawable)
                            } else if (imageView!!.id == coverImage.id) {
                                if (bm != null) {
                                    val drawable = BitmapDrawable(context2.resources, bm)
                                    // A bitmap with zero width or height is never shown; if
                                    // rounding throws, the plain bitmap is used.
                                    if (bm.width > 0 && bm.height > 0) {
                                        try {
                                            val round = createRoundedBitmap(this@InterstitialAdDialog, drawable, ViewUtils.dpToPx(FreeVPNApplication.getInstance(), 10F), imageView)
                                            imageView!!.setImageBitmap(round)
                                        } catch (e: Exception) {
                                            imageView!!.setImageBitmap(bm)
                                        }
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Glide.with on a destroyed activity throws, so the pending image requests are cleared only
     * when the context is not one.
     */
    override fun dismiss() {
        super.dismiss()
        // 释放图片
        if (context2 !is Activity || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !(context2 as Activity).isDestroyed) {
            Glide.with(context2).clear(coverImage)
            Glide.with(context2).clear(iconImage)
        }
    }

    companion object {

        /**
         * Scales resource to a target width while keeping its aspect ratio, then clips it with a
         * mask whose top corners are rounded by radius and whose bottom corners stay square.
         */
        fun createRoundedBitmap(dialog: InterstitialAdDialog, resource: Drawable,
                                radius: Int, imageView: ImageView?): Bitmap {
            // A one-element array holds the mutable width: it starts at 312dp, becomes 252 px when
            // the screen width reads 320, and is replaced by the view's own width once the view is
            // laid out.
            val target = intArrayOf(ViewUtils.dpToPx(dialog.context2, 312F))
            if (ViewUtils.getScreenWidth(dialog.context2) == 320) {
                target[0] = 252
            }
            if (imageView != null && imageView.width != 0) {
                target[0] = imageView.width
            }
            // Example: a view 600 px wide and an image of 1200 by 628 give a ratio of 0.5 and a
            // height of 314 px.
            val bitmapRatio = java.lang.Float.valueOf(target[0].toFloat() / resource.intrinsicWidth)

            var heightRatio = (resource.intrinsicHeight.toDouble()) * (bitmapRatio!!.toDouble())
            var targetRatioHeight: Int = heightRatio.toInt()
            // A height that truncates to zero or below falls back to a square of the target width.
            if (targetRatioHeight <= 0) {
                targetRatioHeight = target[0]
            }
            val outputRatioWidth = target[0]
            val widthOutput = Bitmap.createBitmap(
                    outputRatioWidth,
                    targetRatioHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(widthOutput)
            // The drawable is stretched to exactly the computed size, so this bitmap holds the
            // scaled image.
            resource.setBounds(0, 0, canvas.width, canvas.height)
            resource.draw(canvas)
            val output = Bitmap.createBitmap(widthOutput.width,
                    widthOutput.height, Bitmap.Config.ARGB_8888)
            val canvas2 = Canvas(output)
            val paint2 = Paint()
            paint2.setAntiAlias(true)
            paint2.setColor(
                    FreeVPNApplication.getInstance()!!.getResources()
                            .getColor(android.R.color.white))
            val rectF = Rect(0, 0, widthOutput.width,
                    widthOutput.height)
            val rect2 = RectF(rectF)
            paint2.setAntiAlias(true)
            canvas2.drawRoundRect(rect2, radius.toFloat(), radius.toFloat(),
                    paint2)
            // These two rectangles cover the whole bottom half, squaring off the bottom corners
            // that the round rect drew.
            canvas2.drawRect(0f, (widthOutput.height / 2).toFloat(),
                    (widthOutput.width / 2).toFloat(),
                    widthOutput.height.toFloat(), paint2)
            canvas2.drawRect((widthOutput.width / 2).toFloat(),
                    (widthOutput.height / 2).toFloat(),
                    widthOutput.width.toFloat(), widthOutput.height.toFloat(), paint2)
            // SRC_IN keeps the image only where the white mask was painted, so pixels outside the
            // rounded top corners stay transparent.
            paint2.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            canvas2.drawBitmap(widthOutput, 0f, 0f, paint2)
            return output
        }

    }

    /**
     * Feedback action: logs a NewsCardEvent with the package, blacklists the package under the
     * default pid (an empty name when the package is null) and closes the dialog.
     */
    class FeedbackClickListener : View.OnClickListener {

        private val dialog: InterstitialAdDialog

        constructor(adDialog: InterstitialAdDialog) {
            dialog = adDialog
        }

        override fun onClick(paramView: View) {
            NewsCardEvent(14, 4,
                    dialog.adData.pkg).send()
            CloudCardHelper.addToBlackList(
                    dialog.adData.pkg ?: "", CloudCardHelper.defaultPid)
            dialog.dismiss()
        }
    }

    class CallToActionListener : View.OnClickListener {
        private val cardData: CloudCardData
        private val dialog: InterstitialAdDialog

        constructor(data: CloudCardData, adDialog: InterstitialAdDialog) {
            cardData = data
            dialog = adDialog
        }

        /**
         * Logs with the dialog's package but opens the store link of the card passed to this
         * listener, using an empty link when gpUrl is null, then closes.
         */
        override fun onClick(paramView: View) {
            NewsCardEvent(14, 2,
                    dialog.adData.pkg).send()
            dialog.context2.openLink(cardData.gpUrl ?: "")
            dialog.dismiss()
        }
    }
}
