/*
 * A list card that shows a native ad taken from a GenericAdCard with adType 6, plus a description
 * panel the user can expand. bind starts an ad load when the filter is not enabled and no ad is
 * held; when the ad arrives its displayView replaces the contents of container and the host is
 * asked to refresh. canShow is true only while an ad is held and the filter is not enabled.
 * onPause releases the ad so a later bind loads a new one, and onDestroy drops the activity
 * reference. The panel fades in and out over 200 ms with a rotating arrow, and a layout listener
 * sizes it to the space below the close button.
 */
package com.cmcm.freevpn.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.cards.BaseCard;
import com.cmcm.freevpn.cards.CardFilter;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.NewsCardEvent;
import com.cmcm.freevpn.util.NetworkUtil;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * card of native ad
 */
public final class NativeAdCard extends BaseCard {
    GenericAdCard genericCard;
    /**
     * Views faded and shown or hidden together when the description toggles; only
     * descriptionLayout is added.
     */
    ArrayList<View> descriptionViews = new ArrayList<>();
    ViewGroup container;
    // ad description button
    private View adDescriptionButton;
    // ad description container
    private View descriptionLayout;
    // ad description scroll view
    View descriptionView;
    private View descriptionArrow;
    private Context context3;
    // show event already reported
    private boolean resumed;
    // clicked ad desc
    private boolean clicked = false;
    // ad desc is expanded
    private boolean expanded = false;
    // location holder
    int[] location = new int[2];

    public NativeAdCard(Context context) {
        super(context);
        this.context3 = context;
    }

    private View closeButton;
    private View descriptionViewRoot;

    @Override
    protected int getLayoutId() {
        return R.layout.facebook_ad_card_layout;
    }

    @Override
    protected void onViewInflated() {
        container = (ViewGroup) findViewById(R.id.card_ad_container_root);
        adDescriptionButton = findViewById(R.id.card_ad_description_button);
        findViewById(R.id.card_ad_description_view).setOnClickListener(noopClickListener);
        descriptionArrow = findViewById(R.id.card_ad_description_button_arrow);
        // The arrow starts flipped vertically; each toggle rotates it by 180 degrees.
        descriptionArrow.setScaleY(-1f);
        descriptionLayout = findViewById(R.id.card_ad_description_layout);
        descriptionView = findViewById(R.id.card_ad_description_view);
        descriptionView.setOnClickListener(noopClickListener);
        setAdDescriptionClickEnabled(true);
        descriptionViews.add(descriptionLayout);
        closeButton = findViewById(R.id.card_ad_close);
        descriptionViewRoot = findViewById(R.id.card_ad_description_view_root);
        // Runs on every layout pass of the container and holds the card weakly.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new DescriptionHeightListener(this));
        loadGenericCard();
    }

    /**
     * calculate description container height
     */
    private static final class DescriptionHeightListener
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<NativeAdCard> cardRef;

        DescriptionHeightListener(NativeAdCard card) {
            cardRef = new WeakReference<>(card);
        }

        @Override
        public void onGlobalLayout() {
            // Example: container 300 px, close button 40 px with 8 px top and bottom margins gives
            // 56, so the description root gets 244 px.
            NativeAdCard card = cardRef.get();
            if (card != null) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) card.closeButton.getLayoutParams();
                // height of close button with top margin
                int heightOfTop =
                        card.closeButton.getMeasuredHeight() + layoutParams.topMargin;
                // height of close button with both margins
                int height = heightOfTop + layoutParams.bottomMargin;
                // fill the rest of the container
                card.descriptionViewRoot.getLayoutParams().height =
                        card.container.getMeasuredHeight() - height;
                // Needed because the height changed after measurement; the new value applies only
                // on the next layout.
                card.descriptionViewRoot.requestLayout();
            }
        }
    }


    /**
     * initialize generic ad card
     */
    private void loadGenericCard() {
        // Creates the inner card once; later calls only pass the activity on, which setActivity
        // ignores unless clearActivity has run.
        if (genericCard != null) {
            if (hostCallback != null) {
                genericCard.setActivity(hostCallback.getActivity());
            }
        } else {
            genericCard = new GenericAdCard(context3, R.layout.generic_ad_card_layout);
            genericCard.setAdType((byte) 6);
            if (hostCallback != null) {
                genericCard.setActivity(hostCallback.getActivity());
            }
            // inflateView uses a null root, so displayView has no parent yet and the detach that
            // follows finds nothing to remove.
            genericCard.inflateView();
            GenericAdCard.removeFromParent(genericCard.displayView);
            // Requires the generic layout to contain both call-to-action views, since setAdColor
            // uses them without null checks.
            setAdColor(genericCard.displayView);
        }
    }

    /**
     * change ad color of cta button
     */
    private void setAdColor(View view) {
        View adChooseButton = view.findViewById(R.id.card_ad_call_to_action_main);
        TextView adChooseText = (TextView) view.findViewById(R.id.card_ad_nativeAdCallToAction);
        adChooseButton.setBackgroundColor(
                ContextCompat.getColor(context3, R.color.btn_intro_bg));
        adChooseText.setTextColor(
                ContextCompat.getColor(context3, R.color.bg_drawer));
    }


    /**
     * set description button is enabled
     */
    final void setAdDescriptionClickEnabled(boolean enabled) {
        // When enabled, a tap on the description layout collapses it only while expanded; both are
        // disabled during animations so taps cannot start overlapping ones.
        if (enabled) {
            adDescriptionButton.setOnClickListener(expandClickListener);
            descriptionLayout.setOnClickListener(expanded ? expandClickListener : noopClickListener);
        } else {
            adDescriptionButton.setOnClickListener(noopClickListener);
            descriptionLayout.setOnClickListener(noopClickListener);
        }
    }

    /**
     * hide description
     *
     * @param animated is animated
     */
    private void hideDescription(boolean animated) {
        // Set at once so a tap during the fade already sees the collapsed state.
        expanded = false;
        if (animated) {
            setAdDescriptionClickEnabled(false);
            descriptionArrow.animate().setDuration(200).rotationBy(180);
            ValueAnimator animator =
                    ValueAnimator.ofFloat(0, 1).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Fades from 1 to 0; at fraction 0.25 the alpha is 0.75.
                    float alpha = 1 - animation.getAnimatedFraction();
                    for (View view : descriptionViews) {
                        view.setAlpha(alpha);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    for (View view : descriptionViews) {
                        view.setVisibility(GONE);
                        // Alpha goes back to 1 once hidden, so it is full when the panel next
                        // appears.
                        view.setAlpha(1);
                    }
                    setAdDescriptionClickEnabled(true);
                }
            });
            animator.start();
        } else {
            for (View view : descriptionViews) {
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The show event is sent once until bind or onPause clears resumed.
        if (!resumed) {
            new NewsCardEvent(
                    (byte) 9,
                    (byte) 1,
                    ""
            ).send();
        }
        resumed = true;
        loadGenericCard();
        // A card shown again starts with its description collapsed, without animation.
        if (expanded) {
            hideDescription(false);
        }
        if (genericCard != null) {
            genericCard.visible = true;
        }
    }

    @Override
    public void bind(CardFilter cardFilter) {
        super.bind(cardFilter);
        // An enabled filter blocks loading; an ad is requested only when the filter is off and no
        // ad is held.
        boolean b = cardFilter != null && cardFilter.enabled;
        loadGenericCard();
        resumed = false;
        if (!b && genericCard.ad == null) {
            loadGenericCard();
            genericCard.loadAd(new AdResultListener() {
                @Override
                public void onError(byte b, int i, String s) {

                }

                @Override
                public void onAdReady(byte b, AdItem adItem) {
                    // The host is refreshed only if the inner card still holds an ad.
                    if (genericCard.ad != null) {
                        if (hostCallback != null) {
                            hostCallback.refresh();
                        }
                    }
                    View displayView = genericCard.displayView;
                    if (displayView != null) {
                        // The ad view replaces whatever the container held.
                        container.removeAllViews();
                        container.addView(displayView);
                        genericCard.adjustTitleHeight();
                        if (genericCard != null) {
                            genericCard.visible = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean canShow(CardFilter cardFilter) {
        // True only when an ad is held and the filter is not enabled; e.g. an ad with an enabled
        // filter gives false.
        boolean enable = false;
        boolean b = cardFilter != null
                && cardFilter.enabled;
        loadGenericCard();
        if (genericCard.ad != null) {
            enable = true;
        }
        if (b) {
            enable = false;
        }
        return enable;
    }

    @Override
    public int getShowOrder() {
        // The result is 20 on every path.
        if (CloudConfigReader.getBoolean("cm_vpn", "enable_wifi_test_card", true) && NetworkUtil
                .isOnWifi(FreeVPNApplication
                        .getInstance())) {
            if (PrefHelper.getInstance().getBoolean("is_timewall_has_showed", false)) {
                CloudConfigReader.getBoolean("cm_vpn", "show_high_ad_card_timewall", true);
            }
        } else {
            if (PrefHelper.getInstance().getBoolean("is_timewall_has_showed", false)) {
                CloudConfigReader.getBoolean("cm_vpn", "show_high_ad_card_timewall", true);
            }
        }
        return 20;
    }

    @Override
    public int getCardType() {
        return 10003;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (genericCard != null) {
            try {
                // release clears the ad, so canShow turns false and the next bind with a disabled
                // filter loads a fresh one.
                genericCard.release();
            } catch (Exception e) {
                //empty
            }
        }
        resumed = false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // loadGenericCard sets the activity again later if hostCallback is present.
        if (genericCard != null) {
            try {
                genericCard.clearActivity();
            } catch (Exception e) {
                //empty
            }
        }
    }

    @Override
    public void unbind(CardFilter cardFilter) {
        listener = cardFilter;
    }

    // listener for ad desc button
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsCardEvent event;
            // A tap while expanded collapses with animation; otherwise it expands.
            if (expanded) {
                // hide desc
                hideDescription(true);
            } else {
                // check clicked
                if (!clicked) {
                    // Sent only on the first expand of this card instance, because clicked is
                    // never reset.
                    event = new NewsCardEvent(
                            (byte) 9,
                            (byte) 3,
                            ""
                    );
                    event.send();
                }
                // show ad desc
                clicked = true;
                setAdDescriptionClickEnabled(false);
                expanded = true;
                descriptionArrow.animate().setDuration(200).rotationBy(180);
                // Made visible before the fade so the alpha animation can be seen.
                for (View view : descriptionViews) {
                    view.setVisibility(VISIBLE);
                }
                ValueAnimator animator =
                        ValueAnimator.ofFloat(0, 1).setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float alpha = valueAnimator.getAnimatedFraction();
                        for (View view : descriptionViews) {
                            view.setAlpha(alpha);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setAdDescriptionClickEnabled(true);
                        RecyclerView recyclerView = getRecyclerView();
                        if (recyclerView != null) {
                            recyclerView.getLocationInWindow(location);
                            // Example: list top at y 200 and description top at y 150 give delta
                            // 50, and scrolling by -50 moves the description down to the list top.
                            int i = location[1];
                            descriptionView.getLocationInWindow(location);
                            int j = location[1];
                            int delta = i - j;
                            // scroll so the description is not above the list top
                            if (delta > 0) {
                                recyclerView.smoothScrollBy(0, -delta);
                            }
                        }
                    }
                });
                animator.start();
            }
        }
    };

    // empty click listener
    private View.OnClickListener noopClickListener = new View.OnClickListener() {
        // Setting this makes a view clickable, so taps are consumed there and do nothing.
        @Override
        public void onClick(View v) {

        }
    };
}
