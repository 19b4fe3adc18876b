package com.cmcm.freevpn;

import com.cmcm.freevpn.card.GenericAdCard;

final class MainActivityPagerSlidingTab$19 implements c.b.d.e_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$19(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        // pollAd takes the card from the loader. On null, the splash state and view are left
        // untouched.
        GenericAdCard adCard = this.tab.splashAdLoader.pollAd();
        if (adCard != null) {
            this.tab.splashState.setState((byte) 2);
            MainActivityPagerSlidingTab.access$3600(adCard, this.tab.pageSelectedIndex);
            adCard.onDismiss = new MainActivityPagerSlidingTab$19$1(this);
            // The loading and not-available indicators are hidden before access$3400 receives the
            // card.
            this.tab.mSplashAdView.hideAdLoading();
            this.tab.mSplashAdView.hideNotAvailable();
            MainActivityPagerSlidingTab.access$3400(this.tab, adCard);
        }
    }
}
