package com.cmcm.freevpn;

import android.content.Intent;
import android.view.View;

import com.cmcm.freevpn.ui.SettingsActivity;
import com.cmcm.freevpn.util.ActivityUtils;

final class MainActivityPagerSlidingTab$9 implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$9(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // access$3200 is called with 27 before SettingsActivity is started through
        // ActivityUtils.startActivitySafely.
        MainActivityPagerSlidingTab.access$3200((byte) 27);
        Intent intent = new Intent();
        intent.setClass(this.tab, SettingsActivity.class);
        ActivityUtils.startActivitySafely(this.tab, intent);
    }
}
