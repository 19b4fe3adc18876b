package com.cmcm.freevpn;

final class MainActivityPagerSlidingTab$18 implements c.b.d.e_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$18(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        // 8 is View.GONE. The layout is hidden first, then state 3 is recorded.
        this.tab.mSplashAdLayout.setVisibility(8);
        this.tab.splashState.setState((byte) 3);
    }
}
