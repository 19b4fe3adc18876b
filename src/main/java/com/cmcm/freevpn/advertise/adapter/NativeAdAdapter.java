/*
 * Adapts a NativeAdEntry, as filled by NativeAdCache, to AdItem and reports type 1. showIn
 * attaches the loaded UnifiedNativeAd to the container when it is a UnifiedNativeAdView, then
 * records the view and click callback on the entry. isLoaded and isExpired are exact opposites,
 * both taken from the entry's one-hour age limit.
 */
package com.cmcm.freevpn.advertise.adapter;

import android.view.View;

import com.cmcm.freevpn.advertise.AdBase;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.advertise.callback.AdType;
import com.cmcm.freevpn.advertise.scene.NativeAdEntry;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public final class NativeAdAdapter extends AdAdapter {
    public NativeAdAdapter(AdBase entry, AdProviderMeta config) {
        this.entry = entry;
        this.config = config;
    }

    @Override
    public final void showIn(View containerView, final Runnable clickCb) {
        // The casts here and below need entry to be a non-null NativeAdEntry.
        NativeAdEntry adEntry = (NativeAdEntry) this.entry;
        // Other container types skip setNativeAd and only get the view binding.
        if (containerView instanceof UnifiedNativeAdView) {
            ((UnifiedNativeAdView) containerView).setNativeAd(adEntry.nativeAd);
        }
        adEntry.bindView(containerView, new Runnable() {
            @Override
            public final void run() {
                if (clickCb != null) {
                    clickCb.run();
                }
            }
        });
    }

    @Override
    public final void show() {
        ((NativeAdEntry) this.entry).onAdShown();
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    @Override
    public final boolean isLoaded() {
        return !((NativeAdEntry) this.entry).isExpired();
    }

    @Override
    public final boolean isExpired() {
        return ((NativeAdEntry) this.entry).isExpired();
    }

    @Override
    public final void refresh() {
        if (this.entry != null) {
            super.destroy();
        }
    }

    @Override
    public final AdType getProvider() {
        return this.config.adType;
    }

    @Override
    public final byte getType() {
        return 1;
    }
}
