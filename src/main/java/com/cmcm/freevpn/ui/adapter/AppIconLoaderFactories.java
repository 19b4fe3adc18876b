package com.cmcm.freevpn.ui.adapter;

import com.a.a.c.c.n;
import com.a.a.c.c.o;
import com.a.a.c.c.r;
import com.a.a.c.c.v;

/**
 * Loader factory
 */
public final class AppIconLoaderFactories {

    /**
     * Typed TreeNode to TreeNode. A new v is built on every call.
     */
    public static final class Factory implements o<TreeNode, TreeNode> {

        @Override
        public final n<TreeNode, TreeNode> a(r multiFactory) {
            return new v<>();
        }
    }
}
