package com.cmcm.freevpn;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class MainActivityPagerSlidingTab$8 implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$8(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // mDrawerLayout is null after unbind. When a() is true, a(false) is called; otherwise the
        // drawer view at gravity 3 is passed to e.
        if (this.tab.mDrawerLayout != null) {
            if (this.tab.mDrawerLayout.a()) {
                this.tab.mDrawerLayout.a(false);
            } else {
                DrawerLayout drawerLayout = this.tab.mDrawerLayout;
                // 3 is the left gravity; open the drawer placed there
                View drawerView = drawerLayout.a(3);
                // A layout with no drawer at that gravity throws IllegalArgumentException rather
                // than doing nothing.
                if (drawerView == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.b(3));
                }
                drawerLayout.e(drawerView);
            }
        }
    }
}
