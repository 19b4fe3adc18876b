package com.cmcm.freevpn;

import android.support.v4.widget.DrawerLayout;

final class MainActivityPagerSlidingTab$11 implements DrawerLayout.c_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$11(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a() {
        MainActivityPagerSlidingTab.access$3200((byte) 1);
    }

    @Override
    public final void b() {
        // mDrawerListView is set to null by the view binding's unbind, so it is checked before
        // scrolling back to position 0.
        if (this.tab.mDrawerListView != null) {
            this.tab.mDrawerListView.smoothScrollToPosition(0);
        }
    }
}
