package com.cmcm.freevpn;

import android.view.View;

final class MainActivityPagerSlidingTab$7 implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$7(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    /**
     * Does nothing on click; neither the view nor the activity is used.
     */
    @Override
    public final void onClick(View view) {
    }
}
