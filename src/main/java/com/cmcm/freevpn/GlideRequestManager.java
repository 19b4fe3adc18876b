package com.cmcm.freevpn;

import com.a.a.d.h;
import com.a.a.d.m;
import com.a.a.e_2;
import com.a.a.g.f_2;
import com.a.a.k;
import com.a.a.l;

public final class GlideRequestManager extends l {
    @Override
    public final k a(Class resourceClass) {
        return new GlideRequestBuilder<>(this.a, this, resourceClass);
    }

    @Override
    protected final void a(f_2 defaultRequestOptions) {
        // Options of this type pass through unchanged. Any other options are merged into a new
        // GlideRequestOptions, so casts to that type elsewhere hold.
        if (defaultRequestOptions instanceof GlideRequestOptions) {
            super.a(defaultRequestOptions);
        } else {
            super.a(new GlideRequestOptions().applyOptions(defaultRequestOptions));
        }
    }

    public GlideRequestManager(e_2 glide, h lifecycle, m treeNode) {
        super(glide, lifecycle, treeNode);
    }
}
