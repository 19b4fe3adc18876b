/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads 15-17), which no registry
 * serves here. No ad service reads it, so it keeps nothing the app puts in (an optional location).
 */
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The location is dropped here; the SDK keeps it.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
