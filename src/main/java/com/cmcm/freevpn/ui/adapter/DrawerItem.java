package com.cmcm.freevpn.ui.adapter;

/**
 * One row of the main screen's drawer: the id onDrawerItemClick switches on, its title, and the
 * iconfont_* string drawn as its icon (-1 for none).
 */
public final class DrawerItem {
    public final int itemId;
    public final String title;
    public final int iconRes;

    public DrawerItem(int itemId, String title, int iconRes) {
        this.itemId = itemId;
        this.title = title;
        this.iconRes = iconRes;
    }
}
