package com.cmcm.freevpn;

import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;

public final class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    @Override
    public final Object clone() {
        // The cast relies on super.a() returning a GlideRequestBuilder.
        return (GlideRequestBuilder) super.a();
    }

    GlideRequestBuilder(e_2 glide, l glideRequests, Class<TranscodeType> transcodeClass) {
        super(glide, glideRequests, transcodeClass);
    }
}
