package com.cmcm.freevpn;

final class MainActivityPagerSlidingTab$24 implements c.b.d.e_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$24(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        // Every tick goes to access$3300 first. The tick equal to countdownEnd also disposes the
        // countdown, then calls access$2700.
        MainActivityPagerSlidingTab.access$3300(this.tab, (Long) obj);
        if (((Long) obj).longValue() == this.tab.countdownEnd) {
            this.tab.disposeCountdown();
            MainActivityPagerSlidingTab.access$2700(this.tab);
        }
    }
}
