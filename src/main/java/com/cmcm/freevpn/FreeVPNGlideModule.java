/*
 * Teaches Glide to load a TreeNode into a Drawable, with manifest module discovery switched off.
 */
package com.cmcm.freevpn;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.cmcm.freevpn.ui.adapter.AppIconLoader;
import com.cmcm.freevpn.ui.adapter.AppIconLoaderFactories;
import com.cmcm.freevpn.ui.adapter.TreeNode;

/**
 * The app's Glide module: a TreeNode (an app row of the app lists) loads as the installed app's
 * icon, so AutoConnAdapter can hand rows to Glide.
 */
public final class FreeVPNGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The first entry keys TreeNode to TreeNode and the second TreeNode to Drawable, so a
        // request on a TreeNode model reaches a Drawable only by going through both.
        registry.append(TreeNode.class, TreeNode.class, new AppIconLoaderFactories.Factory())
                .append(TreeNode.class, Drawable.class, new AppIconLoader());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide takes no GlideModule entries from AndroidManifest meta-data, so all configuration
        // comes from this class.
        return false;
    }
}
