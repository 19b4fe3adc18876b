/*
 * Plugs the app's builder and options types into Glide's RequestManager. as wraps each requested
 * resource class in a GlideRequestBuilder. setRequestOptions makes sure the stored default options
 * are a GlideRequestOptions, converting other types first.
 */
package com.cmcm.freevpn;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestManager extends RequestManager {
    @Override
    public final RequestBuilder as(Class resourceClass) {
        return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    protected final void setRequestOptions(RequestOptions defaultRequestOptions) {
        if (defaultRequestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(defaultRequestOptions);
        } else {
            // Options of any other type are copied onto a fresh GlideRequestOptions through
            // applyOptions, so later casts of the stored defaults to that type hold.
            super.setRequestOptions(new GlideRequestOptions().applyOptions(defaultRequestOptions));
        }
    }

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
