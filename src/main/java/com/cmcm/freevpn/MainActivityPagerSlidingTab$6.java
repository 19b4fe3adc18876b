package com.cmcm.freevpn;

import com.cmcm.freevpn.ui.view.SplashAdView;

final class MainActivityPagerSlidingTab$6 implements SplashAdView.ViewDelegate {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$6(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onSkip() {
        // Skip records state 5 and drops only the current ad. Close records state 6 and clears
        // every queued ad.
        this.tab.splashState.setState((byte) 5);
        this.tab.splashAdLoader.pollAd();
        this.tab.resetSplash();
    }

    @Override
    public final void onCloseClick() {
        MainActivityPagerSlidingTab.access$5200(this.tab);
        this.tab.splashState.setState((byte) 6);
        this.tab.splashAdLoader.clearAds();
        this.tab.resetSplash();
    }

    @Override
    public final void onRetry() {
        // Retry shows the loading indicator, records state 9 and restarts the countdown.
        this.tab.mSplashAdView.showAdLoading();
        this.tab.splashState.setState((byte) 9);
        this.tab.startCountdown();
    }
}
