/*
 * Stand-in for the Google Mobile Ads SDK's NativeAdOptions (play-services-ads 15-17); the stand-in
 * AdLoader ignores the options.
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 2;

    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * The orientation is dropped, unlike in the SDK.
         */
        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
