/*
 * Glide decoder that turns a TreeNode model into its app's icon through PackageUtils and wraps the
 * drawable in AppIconFetcher.
 */
package com.cmcm.freevpn.ui.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.cmcm.freevpn.util.PackageUtils;

/**
 * Custom loader
 */
public final class AppIconLoader implements ResourceDecoder {
    @Override
    public final Resource decode(Object model, int width, int height, Options options) {
       // The model must be a TreeNode; width and height are not used, so icons come back at their
       // own size.
       Drawable drawable = PackageUtils.getAppIcon(((TreeNode) model).packageName);
        // A null icon gives a null resource, which Glide takes as this decoder producing no
        // result.
        return drawable == null ? null : new AppIconFetcher(this, drawable);
    }

    @Override
    public final boolean handles(Object model, Options options) {
        // Accepts every model without checking, so the TreeNode cast in decode is the only type
        // check.
        return true;
    }
}
