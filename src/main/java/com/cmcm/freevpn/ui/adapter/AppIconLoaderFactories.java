/*
 * Supplies Glide with a model loader for TreeNode that passes each node through unchanged as its
 * own data. This means a decoder such as AppIconLoader receives the TreeNode itself.
 */
package com.cmcm.freevpn.ui.adapter;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UnitModelLoader;

/**
 * Loader factory
 */
public final class AppIconLoaderFactories {

    public static final class Factory implements ModelLoaderFactory<TreeNode, TreeNode> {

        @Override
        public final ModelLoader<TreeNode, TreeNode> build(MultiModelLoaderFactory multiFactory) {
            // UnitModelLoader hands the model back as the data and uses the model itself as the
            // cache key.
            return new UnitModelLoader<>();
        }

        @Override
        public final void teardown() {
        }
    }
}
