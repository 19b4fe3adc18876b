/*
 * Stand-in for the Google Mobile Ads SDK's NativeAd (play-services-ads 15-17): only its Image type.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    /**
     * The SDK's Image also has getDrawable and getScale.
     */
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
