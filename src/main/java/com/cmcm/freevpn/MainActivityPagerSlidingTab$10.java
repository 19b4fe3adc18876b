package com.cmcm.freevpn;

import android.view.View;

/**
 * Click handler that ignores the clicked view and uses only the held activity, calling access$4500
 * and then access$5400.
 */
final class MainActivityPagerSlidingTab$10 implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$10(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivityPagerSlidingTab.access$4500();
        MainActivityPagerSlidingTab.access$5400(this.tab);
    }
}
