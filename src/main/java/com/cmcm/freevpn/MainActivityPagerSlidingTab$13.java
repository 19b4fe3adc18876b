package com.cmcm.freevpn;

import android.view.View;
import android.widget.AdapterView;

import com.cmcm.freevpn.ui.adapter.DrawerItem;

final class MainActivityPagerSlidingTab$13 implements AdapterView.OnItemClickListener {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$13(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Either the adapter or the item at the clicked position may be null. In both cases
        // nothing is reported and the drawer is left as it is.
        if (this.tab.drawerAdapter != null) {
            DrawerItem drawerItem = (DrawerItem) this.tab.drawerAdapter.getItem(i);
            if (drawerItem != null) {
                MainActivityPagerSlidingTab.access$4000(drawerItem.itemId);
                MainActivityPagerSlidingTab.access$6500(this.tab, drawerItem.itemId);
                this.tab.mDrawerLayout.a(false);
            }
        }
    }
}
