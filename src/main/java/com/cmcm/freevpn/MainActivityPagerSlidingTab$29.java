package com.cmcm.freevpn;

import android.view.View;

final class MainActivityPagerSlidingTab$29 implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$29(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // The error prompt is hidden before access$4200 is called on the activity.
        this.tab.hideErrorPrompt();
        MainActivityPagerSlidingTab.access$4200(this.tab);
    }
}
