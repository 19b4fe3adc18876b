package com.cmcm.freevpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MainActivityPagerSlidingTab$21 extends AnimatorListenerAdapter {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$21(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // adSplashListener is assigned in $17 when a peeked ad card is used.
        if (this.tab.adSplashListener != null) {
            this.tab.mSplashAdView.startLogoAnimation();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // With no listener set when the animation ends, the layout is hidden (View.GONE) and state
        // 8 is recorded.
        if (this.tab.adSplashListener == null) {
            MainActivityPagerSlidingTab.access$5200(this.tab);
            this.tab.mSplashAdLayout.setVisibility(8);
            this.tab.splashState.setState((byte) 8);
        }
    }
}
