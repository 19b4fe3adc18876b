package com.cmcm.freevpn;

final class MainActivityPagerSlidingTab$20$1 implements Runnable {
    final MainActivityPagerSlidingTab$20 listener;

    MainActivityPagerSlidingTab$20$1(MainActivityPagerSlidingTab$20 mainActivityPagerSlidingTab$20) {
        this.listener = mainActivityPagerSlidingTab$20;
    }

    @Override
    public final void run() {
        // Posted to the UI thread by $20. It removes any ad views and shows the not-available
        // layout (0 is View.VISIBLE).
        this.listener.tab.mSplashAdView.hideAdLoading();
        this.listener.tab.mSplashAdView.mAdContainer.removeAllViews();
        this.listener.tab.mSplashAdView.mAdNotAvailableLayout.setVisibility(0);
    }
}
