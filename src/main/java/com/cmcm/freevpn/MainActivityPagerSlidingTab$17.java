package com.cmcm.freevpn;

import com.cmcm.freevpn.card.GenericAdCard;
import com.cmcm.freevpn.advertise.callback.AdItem;

final class MainActivityPagerSlidingTab$17 implements c.b.d.e_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$17(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        AdItem adItem = (AdItem) obj;
        // Once the splash has been dismissed, a late result is dropped and nothing below runs.
        if (!this.tab.splashDismissed) {
            // The card is peeked, not polled, so it stays in adQueue. A null head means the result
            // is ignored.
            GenericAdCard adCard = this.tab.splashAdLoader.adQueue.peek();
            if (adCard != null) {
                this.tab.splashState.setState((byte) 2);
                MainActivityPagerSlidingTab.access$3600(adCard, this.tab.pageSelectedIndex);
                adCard.onDismiss = new MainActivityPagerSlidingTab$17$1(this);
                MainActivityPagerSlidingTab.access$3400(this.tab, adCard);
                // Stamp the time the ad was handed over, before the countdown is started from 0
                // below.
                this.tab.splashState.adShowTime = System.currentTimeMillis();
                this.tab.adSplashListener = adItem;
                MainActivityPagerSlidingTab.access$2200(this.tab);
                this.tab.mSplashAdView.hideClose();
                this.tab.mSplashAdView.mAdSkipLayout.setVisibility(0);
                this.tab.mSplashAdView.startLogoAnimation();
                // $24 makes the same call with each emitted Long value; 0 is passed here.
                MainActivityPagerSlidingTab.access$3300(this.tab, 0L);
            }
        }
    }
}
