package com.cmcm.freevpn.ui.adapter;

import android.graphics.drawable.Drawable;

import com.a.a.c.b.s;
import com.a.a.c.j;
import com.a.a.c.k;
import com.cmcm.freevpn.util.PackageUtils;

/**
 * Custom loader
 */
public final class AppIconLoader implements k {
    @Override
    public final s a(Object model, int width, int height, j options) {
       // The model must be a TreeNode, or the cast throws. Returns null when no icon is found for
       // the package.
       Drawable drawable = PackageUtils.getAppIcon(((TreeNode) model).packageName);
        return drawable == null ? null : new AppIconFetcher(this, drawable);
    }

    @Override
    public final boolean a(Object model, j options) {
        return true;
    }
}
