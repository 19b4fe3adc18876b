/*
 * Stand-in for the Google Mobile Ads SDK's native AdLoader (play-services-ads 15-17). No ad service
 * is reached: a load answers on the main thread with a plain placeholder ad made from the request's
 * unit id, or fails with ERROR_CODE_INVALID_REQUEST when the unit id is empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

public final class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored and no network is reached, unlike the SDK, which sends the request to
     * the ad service; here a placeholder ad is delivered on the main looper.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                } else if (nativeListener != null) {
                    nativeListener.onUnifiedNativeAdLoaded(new PlaceholderAd(adUnitId, adListener));
                }
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped, unlike the SDK, which applies them (such as image orientation)
         * to the loaded ad.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** The plain ad: fixed texts naming the unit, and the system's default app icon as image. */
    static final class PlaceholderAd extends UnifiedNativeAd {
        private final String adUnitId;

        PlaceholderAd(String adUnitId, AdListener listener) {
            super(listener);
            this.adUnitId = adUnitId;
        }

        @Override
        public String getHeadline() {
            return "Sample ad";
        }

        @Override
        public String getBody() {
            return "Placeholder ad for unit " + adUnitId;
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public NativeAd.Image getIcon() {
            return IMAGE;
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.singletonList(IMAGE);
        }

        private static final NativeAd.Image IMAGE = new NativeAd.Image() {
            @Override
            public Uri getUri() {
                return Uri.parse("android.resource://android/" + android.R.drawable.sym_def_app_icon);
            }
        };
    }
}
