/*
 * Wraps one native ad in an inflated layout and binds it. Callers set the ad type and activity,
 * call inflateView, then loadAd, whose listener swaps in the delivered AdItem, finds the title,
 * body, icon, call-to-action and choices views and fills them. An ad of type 1 is nested inside an
 * AdMob UnifiedNativeAdView, which becomes displayView; any other ad shows the inflated layout
 * itself. registerView hands displayView to the ad, and release tears the ad down and sets
 * released so late callbacks are dropped. AdEvent reports ready (1), error (2) and shown (3),
 * using adType as the placement byte.
 */
package com.cmcm.freevpn.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.AdScheduler;
import com.cmcm.freevpn.advertise.adapter.AdAdapter;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.advertise.callback.AdSdk;
import com.cmcm.freevpn.advertise.scene.NativeAdEntry;
import com.cmcm.freevpn.report2.AdEvent;
import com.cmcm.freevpn.report2.NewsCardEvent;
import com.cmcm.freevpn.util.ActivityUtil;
import com.google.android.gms.ads.formats.MediaView;

import java.lang.ref.WeakReference;

/**
 * Generic ad card
 */
public final class GenericAdCard {
    Context context;
    public AdItem ad;
    /**
     * True once the current ad has been given displayView through showIn; reset whenever the ad is
     * replaced, fails or is released, which lets registerView run again.
     */
    boolean registered = false;
    /**
     * The view the host should attach: adView after inflateView, or the AdMob wrapper after an ad
     * of type 1 arrives.
     */
    public View displayView;
    View adView;
    /**
     * Held weakly so the card does not keep the activity alive; a null referent makes loadAd
     * report error 100.
     */
    WeakReference<Activity> activityRef;
    public Runnable onDismiss;
    ImageView iconView;
    TextView titleView;
    TextView bodyView;
    View coverImageView;
    View ctaMainView;
    TextView ctaView;
    FrameLayout choicesContainer;
    MediaView mediaView; // Admob Media View
    /**
     * 0 makes inflateView do nothing.
     */
    private int layoutId = 0;
    /**
     * Picks the placement in setAdType and is sent as the placement byte in every AdEvent.
     */
    byte adType;
    private AdPlacement placement = AdPlacement.TIME_WALL;
    /**
     * Set by release and cleared by loadAd; ad callbacks that arrive while it is true are ignored.
     */
    boolean released = false;
    public boolean visible;
    /**
     * 0 means keep the color from the layout, both here and for bodyColor.
     */
    int titleColor = 0;
    int bodyColor = 0;

    public GenericAdCard(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * 8 maps to DISCONNECT, 6 to TIME_WALL and 10 to SPLASH; any other code keeps the previous
     * placement, which starts as TIME_WALL.
     */
    public void setAdType(byte adType) {
        this.adType = adType;
        if (this.adType == 8) {
            placement = AdPlacement.DISCONNECT;
        } else if (this.adType == 6) {
            placement = AdPlacement.TIME_WALL;
        } else if (this.adType == 10) {
            placement = AdPlacement.SPLASH;
        }
    }

    /**
     * Only the first call takes effect; later calls are ignored until clearActivity nulls the
     * reference, so callers can repeat it freely.
     */
    public void setActivity(Activity activity) {
        if (activityRef == null) {
            activityRef = new WeakReference<>(activity);
        }
    }


    /**
     * wrap the title height for Facebook ads, fill it otherwise
     */
    public final void adjustTitleHeight() {
        // Needs both adView and ad to be set, since isFacebook reads the ad's provider.
        TextView titleView = (TextView) adView.findViewById(R.id.card_ad_title_txt);
        if (titleView != null) {
            titleView.getLayoutParams().height = isFacebook(ad) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Inflating with a null root leaves the view without a parent so the host can add it; on
     * failure adView and displayView keep their old values.
     */
    public void inflateView() {
        if (layoutId != 0) {
            try {
                adView = LayoutInflater.from(context).inflate(layoutId, null);
                displayView = adView;
            } catch (Exception e) {
                //empty
            }
        }
    }

    /**
     * Detaches the view if it has a parent; a null view or parent throws inside the try and is
     * swallowed, so the call does nothing then.
     */
    public static void removeFromParent(View view) {
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } catch (Exception e) {
            //empty
        }
    }

    static boolean isFacebook(AdItem ad) {
        return ad.getProvider().sdk == AdSdk.Facebook;
    }


    public void release() {
        // A registered ad gets show() called once more before it is released; any exception is
        // swallowed so teardown continues.
        if (registered && ad != null) {
            try {
                ad.show();
            } catch (Exception e) {
                //empty
            }
        }
        registered = false;
        AdItem current = ad;
        if (current != null) {
            current.release();
        }
        ad = null;
        visible = false;
        // Marks the card so that a loadAd callback still in flight will not bind an ad after
        // teardown.
        released = true;
        if (iconView != null) {
            try {
                // Cancels any pending Glide icon load into this view.
                com.bumptech.glide.Glide.with(context).clear(iconView);
            } catch (Exception e) {
                //empty
            }
        }
    }

    /**
     * Afterwards loadAd reports error 100 and setIconUrl returns early until setActivity is called
     * again.
     */
    public void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = null;
    }

    /**
     * Called once the caller put displayView on screen: the card counts as visible and the
     * impression is reported (action 3, after 1 ready and 2 error).
     */
    public void onAdShown() {
        visible = true;
        if (ad != null) {
            new AdEvent(adType, (byte) 3, (byte) ad.getType(), "").send();
        }
    }

    /**
     * The color is stored so that each later ad bind reapplies it; it is applied now only if
     * titleView has already been looked up.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        if (this.titleColor != 0 && titleView != null) {
            titleView.setTextColor(this.titleColor);
        }
    }

    public void loadAd(final AdResultListener listener) {
        // Reset so this request's callbacks are accepted again after an earlier release.
        released = false;
        Activity activity = null;
        if (this.activityRef != null) {
            activity = this.activityRef.get();
        }
        if (activity != null) {
            AdPlacement placement = this.placement;
            AdResultListener resultListener = new AdResultListener() {
                @Override
                public void onAdReady(byte adType, AdItem ad) {
                    Activity activity = null;
                    if (activityRef != null) {
                        activity = activityRef.get();
                    }
                    if (activity != null) {
                        // Drops the result if the activity is finishing or the card was released
                        // after the request started.
                        if (!activity.isFinishing() && !released) {
                            // A different previous ad is destroyed; the same instance delivered
                            // again is kept.
                            if (GenericAdCard.this.ad != null && GenericAdCard.this.ad != ad) {
                                GenericAdCard.this.ad.destroy();
                            }
                            GenericAdCard.this.ad = null;
                            registered = false;
                            GenericAdCard.this.ad = ad;
                            // Detached because adView may still sit in an earlier AdMob wrapper or
                            // a host container, and is re-added to a new parent below.
                            removeFromParent(adView);
                            iconView = (ImageView) adView.findViewById(R.id.card_ad_icon_img);
                            // inflate the AdMob media view for non-Facebook ads
                            if (!isFacebook(GenericAdCard.this.ad)) {
                                // A ViewStub can be inflated only once and is then removed from
                                // the tree, so the MediaView is cached and reused for later ads.
                                if (mediaView == null) {
                                    ViewStub viewStub = (ViewStub) adView.findViewById(R.id.admob_mediaview_vs);
                                    mediaView = (MediaView) (viewStub.inflate());
                                    mediaView.setVisibility(View.VISIBLE);
                                }
                            }
                            coverImageView = adView.findViewById(R.id.card_ad_cover_img_main);
                            titleView = (TextView) adView.findViewById(R.id.card_ad_title_txt);
                            bodyView = (TextView) adView.findViewById(R.id.card_ad_body_txt);
                            if (bodyColor != 0 && bodyView != null) {
                                bodyView.setTextColor(bodyColor);
                            }
                            if (titleColor != 0 && titleView != null) {
                                titleView.setTextColor(titleColor);
                            }
                            ctaView = (TextView) adView.findViewById(R.id.card_ad_nativeAdCallToAction);
                            choicesContainer = (FrameLayout) adView.findViewById(R.id.fb_ad_choices_container);
                            ctaMainView = adView.findViewById(R.id.card_ad_call_to_action_main);
                            AdAdapter adapter = null;
                            if (GenericAdCard.this.ad instanceof AdAdapter) {
                                adapter = (AdAdapter) GenericAdCard.this.ad;
                            }
                            // Type 1 ads are wrapped in an AdMob UnifiedNativeAdView whose child
                            // is the inflated layout; this local adView hides the field of the
                            // same name.
                            if (GenericAdCard.this.ad.getType() == 1) {
                                com.google.android.gms.ads.formats.UnifiedNativeAdView adView = new com.google.android.gms.ads.formats.UnifiedNativeAdView(context);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT);
                                adView.addView(GenericAdCard.this.adView, params);
                                // Register the CTA, body and title views with the ad view.
                                if (ctaMainView != null) {
                                    // Prefers the whole call-to-action container as the clickable
                                    // area and falls back to the text view.
                                    adView.setCallToActionView(ctaMainView);
                                } else {
                                    adView.setCallToActionView(ctaView);
                                }
                                adView.setBodyView(bodyView);
                                adView.setHeadlineView(titleView);
                                adView.setMediaView(mediaView);
                                if (adapter != null) {
                                    // Only AdAdapter ads expose entry, and the cast assumes that
                                    // entry is a NativeAdEntry.
                                    adView.setNativeAd(((NativeAdEntry) adapter.entry).nativeAd);
                                }

                                GenericAdCard.this.displayView = adView;
                            } else if (isFacebook(GenericAdCard.this.ad)) {
                                GenericAdCard.this.displayView = GenericAdCard.this.adView;
                            } else {
                                GenericAdCard.this.displayView = GenericAdCard.this.adView;
                            }
                            // Views are filled before registerView hands displayView to the ad;
                            // registerView runs because registered was reset above.
                            GenericAdCard.this.bindViews(GenericAdCard.this, GenericAdCard.this.ad);
                            registerView(GenericAdCard.this.ad);
                            // Reports ready with the card's adType as placement and the delivered
                            // adType as the ad type.
                            new AdEvent(GenericAdCard.this.adType, (byte) 1, adType, "").send();
                            if (listener != null) {
                                listener.onAdReady(adType, ad);
                            }
                        }
                    }
                }

                @Override
                public void onError(byte adType, int errorCode, String errorMsg) {
                    // The ad is cleared even if the card was released or the activity is gone.
                    GenericAdCard.this.ad = null;
                    registered = false;
                    Activity activity = null;
                    if (activityRef != null) {
                        activity = activityRef.get();
                    }
                    if (activity != null) {
                        if (!activity.isFinishing() && !released) {
                            // Code 5, which loadAd itself passes for a disabled placement, is not
                            // reported.
                            if (5 != errorCode && 5 != errorCode) {
                                byte errorReason;
                                // 1000 is reported as reason 1 with the message; any other code is
                                // reason 2 with the code as text, e.g. 404 gives description
                                // "404".
                                if (1000 == errorCode) {
                                    errorReason = 1; // sdk
                                } else {
                                    errorReason = 2; // server
                                }
                                byte placement = GenericAdCard.this.adType;
                                String errorDescription = errorMsg;
                                if (2 == errorReason) {
                                    errorDescription = String.valueOf(errorCode);
                                }
                                new AdEvent(placement, (byte) 2, adType, errorReason, errorDescription, 0).send();
                            }
                            if (listener != null) {
                                listener.onError(adType, errorCode, errorMsg);
                            }
                        }
                    }
                }
            };
            // A disabled placement goes through the same listener with code 5, so the caller still
            // gets onError if the activity is live and the card not released.
            if (placement.isDisabled()) {
                resultListener.onError((byte) 0, 5, null);
            } else {
                AdScheduler scheduler = new AdScheduler(placement, resultListener);
                scheduler.context = activity;
                scheduler.requestAd(false);
            }
        } else {
            // Without a live activity no request is made and the caller gets error 100 at once.
            listener.onError((byte) 0, 100, "vpnbasead no activity");
        }
    }

    private void registerView(AdItem ad) {
        // Each ad is shown once; a second call for the same ad is skipped while registered is
        // true.
        if (ad != null && !registered) {
            if (this.ad != null && this.ad != ad) {
                this.ad.destroy();
            }
            // The callback passed to showIn sends a news card event (9, 2) for adType 6 and then
            // runs onDismiss if one is set.
            ad.showIn(displayView, new Runnable() {
                @Override
                public void run() {
                    if (adType == 6) {
                        new NewsCardEvent(
                                (byte) 9,
                                (byte) 2,
                                ""
                        ).send();
                    }
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                }
            });
            registered = true;
        }
    }

    /**
     * bind item with view
     */
    private void bindViews(GenericAdCard card, AdItem ad) {
        // A null ad leaves every view unchanged.
        if (ad != null) {
            card.bindText(card, ad.getTitle(), ad.getBody());
            card.setIconUrl(ad.getIconUrl(), card.iconView);
            card.setCallToAction(ad.getCallToAction());
            card.hideChoiceView(ad);
        }
    }

    /**
     * set ad cta text
     */
    private void setCallToAction(String text) {
        if (ctaView != null) {
            ctaView.setText(text);
            ctaView.setTypeface(null, Typeface.BOLD);
            ctaView.setAllCaps(true);
        }
    }

    private void hideChoiceView(AdItem card) {
        // The choices container is hidden whenever the layout has one, whatever the ad's provider.
        if (choicesContainer != null) {
            choicesContainer.setVisibility(View.GONE);
            isFacebook(card);
        }
    }

    /**
     * set ad icon image
     */
    private void setIconUrl(String url, ImageView imageView) {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        // No image load starts when the activity is gone, finishing or destroyed.
        if (activity == null || activity.isFinishing() || ActivityUtil.isDestroyed(activity)) {
            return;
        }
        if (imageView == null) {
            return;
        }
        // A null or empty URL hides the icon view instead of loading.
        if (!TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            try {
                // DATA keeps the original downloaded bytes in Glide's disk cache.
                com.bumptech.glide.request.RequestOptions f = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
                com.bumptech.glide.Glide.with(context).load(url).apply(f).into(imageView);
            } catch (Exception e) {
                //empty
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void bindText(GenericAdCard card, String title, String body) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (bodyView != null) {
            bodyView.setText(body);
        }
    }
}
