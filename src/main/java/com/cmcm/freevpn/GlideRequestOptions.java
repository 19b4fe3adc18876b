/*
 * Narrows Glide's RequestOptions so that apply and clone return this subclass; GlideRequestManager
 * stores it as its default options.
 */
package com.cmcm.freevpn;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * The cast relies on super.apply(other) returning a GlideRequestOptions.
     */
    public final GlideRequestOptions applyOptions(BaseRequestOptions<?> other) {
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    public final RequestOptions apply(BaseRequestOptions<?> other) {
        // Routing apply through applyOptions keeps a single merge path; applyOptions calls
        // super.apply directly, so the two methods do not recurse.
        return applyOptions(other);
    }

    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }
}
