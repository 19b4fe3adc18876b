/*
 * Narrows Glide's RequestBuilder so that clone returns this subclass type; GlideRequestManager.as
 * creates one of these builders for each requested resource class.
 */
package com.cmcm.freevpn;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public final GlideRequestBuilder<TranscodeType> clone() {
        // The cast relies on super.clone() returning a GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Package-private, so instances are created within this package, as GlideRequestManager.as
     * does.
     */
    GlideRequestBuilder(Glide glide, RequestManager glideRequests, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, glideRequests, transcodeClass, context);
    }
}
