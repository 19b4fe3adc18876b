package com.cmcm.freevpn;

import com.a.a.g.f_2;

public final class GlideRequestOptions extends f_2 implements Cloneable {
    /**
     * The cast relies on super.a(other) returning a GlideRequestOptions.
     */
    public final GlideRequestOptions applyOptions(f_2 other) {
        return (GlideRequestOptions) super.a(other);
    }

    @Override
    public final f_2 a(f_2 other) {
        return applyOptions(other);
    }

    @Override
    public final Object clone() {
        return (GlideRequestOptions) super.a();
    }
}
