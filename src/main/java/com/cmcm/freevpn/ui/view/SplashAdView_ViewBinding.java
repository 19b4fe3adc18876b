/*
 * Wires the views of a SplashAdView's layout into its fields and later releases them. The
 * constructor looks up thirteen views in source by id and stores each in the target, and unbind
 * nulls each of those same thirteen fields. The two lists must be kept in step when a field is
 * added or removed. unbind may run only once per binding.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class SplashAdView_ViewBinding implements Unbinder {
    private SplashAdView target;

    /**
     * Every lookup is required. If an id is missing from source, or an AsType lookup finds a view
     * of another class, Butter Knife's Utils throws with the quoted field name in the message, so
     * the constructor fails rather than leaving a field null.
     */
    public SplashAdView_ViewBinding(SplashAdView target, View source) {
        this.target = target;

        target.mRootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'mRootLayout'");
        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", RelativeLayout.class);
        target.mAdSkipLayout = Utils.findRequiredView(source, R.id.ad_skip_layout, "field 'mAdSkipLayout'");
        target.mAdSkipText = Utils.findRequiredViewAsType(source, R.id.ad_skip_text, "field 'mAdSkipText'", TextView.class);
        target.mAdSkipCountDownText = Utils.findRequiredViewAsType(source, R.id.ad_skip_count_down_text, "field 'mAdSkipCountDownText'", TextView.class);
        target.mAdCloseLayout = Utils.findRequiredView(source, R.id.ad_close_layout, "field 'mAdCloseLayout'");
        target.mAdCloseText = Utils.findRequiredViewAsType(source, R.id.ad_close_text, "field 'mAdCloseText'", TextView.class);
        target.mOpenAppAdLoading = Utils.findRequiredViewAsType(source, R.id.ad_gift_box_loading_view, "field 'mOpenAppAdLoading'", VPNLoadingView.class);
        target.mOpenAppAdLoadingLayout = Utils.findRequiredView(source, R.id.ad_gift_box_loading_layout, "field 'mOpenAppAdLoadingLayout'");
        target.mOpenAppAdBottomMain = Utils.findRequiredView(source, R.id.ad_bottom_logo_layout, "field 'mOpenAppAdBottomMain'");
        target.mOpenAppLogoEffect = Utils.findRequiredViewAsType(source, R.id.ad_splash_loading_progress, "field 'mOpenAppLogoEffect'", LoadingBarIndicatorView.class);
        target.mAdNotAvailableRetry = Utils.findRequiredView(source, R.id.ad_not_available_retry, "field 'mAdNotAvailableRetry'");
        target.mAdNotAvailableLayout = Utils.findRequiredView(source, R.id.ad_not_available_layout, "field 'mAdNotAvailableLayout'");
    }

    @Override
    public void unbind() {
        SplashAdView target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so this binding no longer holds the target view.
        this.target = null;

        target.mRootLayout = null;
        target.mAdContainer = null;
        target.mAdSkipLayout = null;
        target.mAdSkipText = null;
        target.mAdSkipCountDownText = null;
        target.mAdCloseLayout = null;
        target.mAdCloseText = null;
        target.mOpenAppAdLoading = null;
        target.mOpenAppAdLoadingLayout = null;
        target.mOpenAppAdBottomMain = null;
        target.mOpenAppLogoEffect = null;
        target.mAdNotAvailableRetry = null;
        target.mAdNotAvailableLayout = null;
    }
}
