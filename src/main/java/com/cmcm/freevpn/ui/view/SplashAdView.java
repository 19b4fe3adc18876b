/*
 * Holds the splash-screen ad layout: a skip button with countdown, a close button, the ad
 * container, a not-available view with retry, and two loading indicators. The hosting code drives
 * it through show and hide calls. Clicks come back through a ViewDelegate, with all three buttons
 * sharing one ClickHandler that routes by view id. ButterKnife binds the views right after
 * inflation, so every bound field is usable once the constructor returns.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.R;

import java.lang.ref.WeakReference;

/**
 * Description:倒计时广告
 */
public class SplashAdView extends RelativeLayout {

    @BindView(R.id.ad_skip_text)
    TextView mAdSkipText;
    @BindView(R.id.ad_skip_count_down_text)
    TextView mAdSkipCountDownText;

    @BindView(R.id.ad_container)
    public RelativeLayout mAdContainer;

    @BindView(R.id.root_layout)
    View mRootLayout;

    @BindView(R.id.ad_close_layout)
    View mAdCloseLayout;

    @BindView(R.id.ad_close_text)
    TextView mAdCloseText;

    @BindView(R.id.ad_not_available_retry)
    View mAdNotAvailableRetry;

    @BindView(R.id.ad_not_available_layout)
    public View mAdNotAvailableLayout;

    @BindView(R.id.ad_skip_layout)
    public View mAdSkipLayout;

    @BindView(R.id.ad_gift_box_loading_layout)
    View mOpenAppAdLoadingLayout;

    @BindView(R.id.ad_splash_loading_progress)
    public LoadingBarIndicatorView mOpenAppLogoEffect;

    @BindView(R.id.ad_bottom_logo_layout)
    public View mOpenAppAdBottomMain;

    @BindView(R.id.ad_gift_box_loading_view)
    VPNLoadingView mOpenAppAdLoading;

    private ViewDelegate viewDelegate;

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_splash_ad, this);
        // Binding must follow inflate, since ButterKnife looks the ids up among the children just
        // added.
        ButterKnife.bind(this, this);
    }

    /**
     * Until this is called the three buttons have no listeners. Calling it again replaces the
     * handlers with ones for the new delegate.
     */
    public void setViewDelegate(ViewDelegate viewDelegate) {
        this.viewDelegate = viewDelegate;
        // The weak reference keeps this view from holding the delegate alive; clicks after it is
        // collected are dropped.
        ClickHandler clickHandler = new ClickHandler(this.viewDelegate);

        mAdSkipLayout.setOnClickListener(clickHandler);
        mAdCloseLayout.setOnClickListener(clickHandler);
        mAdNotAvailableRetry.setOnClickListener(clickHandler);
    }

    public void setTheme(int theme) {
        // 0 is light (white background, black text) and 1 is dark (main colour, white text); any
        // other value changes nothing.
        switch (theme) {
            case 0:
                mRootLayout.setBackgroundColor(Color.WHITE);
                mAdSkipText.setTextColor(Color.BLACK);
                mAdSkipCountDownText.setTextColor(Color.BLACK);
                // On small screens the countdown text gets no outlined background.
                if (ScreenSizeHelper.isSmallScreen()) {
                    mAdSkipCountDownText.setBackgroundResource(0);
                } else {
                    mAdSkipCountDownText.setBackgroundResource(R.drawable.black_line_round_rect_bg);
                }
                mAdCloseText.setTextColor(getResources().getColor(R.color.symbol_text_black));
                mOpenAppAdBottomMain.setBackgroundColor(Color.WHITE);
                break;
            case 1:
                mRootLayout.setBackgroundColor(getResources().getColor(R.color.vpn_main_color));
                mAdSkipText.setTextColor(Color.WHITE);
                mAdSkipCountDownText.setTextColor(Color.WHITE);
                mAdSkipCountDownText.setBackgroundResource(R.drawable.gray_line_round_rect_bg);
                mAdCloseText.setTextColor(getResources().getColor(R.color.symbol_text_white));
                mOpenAppAdBottomMain.setBackgroundColor(Color.BLACK);
                break;
            default:
                break;
        }
    }

    public final void hideSkip() {
        mAdSkipLayout.setVisibility(GONE);
    }

    public void setCountDownText(String countDownText) {
        mAdSkipCountDownText.setText(countDownText);
    }

    public final void showClose() {
        // Showing close always hides skip first.
        hideSkip();
        mAdCloseLayout.setVisibility(VISIBLE);
    }

    public final void hideClose() {
        mAdCloseLayout.setVisibility(GONE);
    }

    public final void hideNotAvailable() {
        mAdNotAvailableLayout.setVisibility(GONE);
    }

    public final void startLogoAnimation() {
        // reset() comes first so the indicator starts from its initial state before its flags are
        // set.
        this.mOpenAppLogoEffect.reset();
        final LoadingBarIndicatorView logoEffect = this.mOpenAppLogoEffect;
        logoEffect.stopped = false;
        logoEffect.mode = 2;
        // Two pre-draw listeners are added. The second removes itself on its first call, so it
        // invalidates exactly once.
        logoEffect.getViewTreeObserver().addOnPreDrawListener(new BarPreDrawListener(logoEffect, logoEffect));
        // wait for the next layout pass before drawing the indicator
        logoEffect.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                logoEffect.getViewTreeObserver().removeOnPreDrawListener(this);
                logoEffect.invalidate();
                return true;
            }
        });
    }

    public final void stopLogoAnimation() {
        this.mOpenAppLogoEffect.reset();
        LoadingBarIndicatorView logoEffect = this.mOpenAppLogoEffect;
        logoEffect.stopped = true;
        // The bar animation is cancelled only if it has started; barActive is cleared and
        // invalidate redraws the indicator stopped.
        if (logoEffect.barAnimator != null && logoEffect.barAnimator.isStarted()) {
            logoEffect.barAnimator.cancel();
        }
        logoEffect.barActive = false;
        logoEffect.invalidate();
    }

    /** Stops the logo and ad-loading animations as the splash goes away. */
    public final void startDismiss() {
        stopLogoAnimation();
        hideAdLoading();
    }

    /** Back to the first look: no close button, no error, no loading. */
    public final void resetViews() {
        hideClose();
        hideNotAvailable();
        hideAdLoading();
    }

    /** A fresh splash: the skip button with an empty count and no ad. */
    public final void initViews() {
        mAdSkipLayout.setVisibility(VISIBLE);
        setCountDownText("");
        mAdContainer.removeAllViews();
    }

    /** A replayed splash (egg or magic hat): the logo loads an ad and the user may close it. */
    public final void showReplayState() {
        showClose();
        startLogoAnimation();
        showAdLoading();
    }

    public final void showAdLoading() {
        // Showing loading hides the not-available message, so the two never show together through
        // this call.
        hideNotAvailable();
        mOpenAppAdLoadingLayout.setVisibility(VISIBLE);
        mOpenAppAdLoading.start();
    }

    public final void hideAdLoading() {
        // The loading view's animation is stopped before it is hidden.
        mOpenAppAdLoading.stop();
        mOpenAppAdLoadingLayout.setVisibility(GONE);
    }

    private final class ClickHandler implements OnClickListener {

        private WeakReference<ViewDelegate> delegate;

        ClickHandler(ViewDelegate delegate) {
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public final void onClick(View v) {
            ViewDelegate viewDelegate = delegate.get();
            if (viewDelegate == null) {
                return;
            }
            // Ids other than the three registered buttons are ignored.
            switch (v.getId()) {
                case R.id.ad_skip_layout:
                    viewDelegate.onSkip();
                    break;
                case R.id.ad_close_layout:
                    viewDelegate.onCloseClick();
                    break;
                case R.id.ad_not_available_retry:
                    viewDelegate.onRetry();
                    break;
                default:
                    break;
            }
        }
    }


    public interface ViewDelegate {
        void onSkip();

        void onCloseClick();

        void onRetry();
    }
}
