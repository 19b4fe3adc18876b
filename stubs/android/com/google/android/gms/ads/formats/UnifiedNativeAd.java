/*
 * Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (play-services-ads 15-17). The stand-in
 * AdLoader makes the only instances; a click on the registered call-to-action view reaches the
 * loader's AdListener as the SDK reports a click-out (opened, then left application).
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.List;

public abstract class UnifiedNativeAd extends NativeAd {
    private AdListener listener;

    protected UnifiedNativeAd(AdListener listener) {
        this.listener = listener;
    }

    public abstract String getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getBody();

    public abstract NativeAd.Image getIcon();

    public abstract String getCallToAction();

    /**
     * Only detaches the listener; the SDK's destroy also frees the ad's resources.
     */
    public void destroy() {
        listener = null;
    }

    void performClick() {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
