/*
 * Holds one Google UnifiedNativeAd and plain copies of its headline, body, image URL, icon URL and
 * call-to-action, which NativeAdCache fills on load. The getters return these copies, and release
 * leaves them in place. bindView records the view and the click callback that the cache's listener
 * runs when the ad leaves the application. loadTime drives the one-hour expiry, reset tells the
 * finish listener, and release destroys the SDK ad.
 */
package com.cmcm.freevpn.advertise.scene;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.advertise.AdBase;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.lang.ref.WeakReference;

public final class NativeAdEntry extends AdBase {
    public String adUnitId = "";
    public String headline = "";
    public String body = "";
    public String coverUrl = "";
    public String iconUrl = "";
    public String callToAction = "";
    public boolean clicked = false;
    public UnifiedNativeAd nativeAd;
    public WeakReference<Context> contextRef;
    long loadTime;
    /**
     * 3,600,000 ms is one hour.
     */
    private long ttlMillis = 3600000;
    private File cacheFile = null;
    private double value = 0.0;
    private int viewHash = 0;
    private View boundView = null;
    Runnable clickCallback = null;

    public NativeAdEntry(Context context, String adUnitId) {
        this.contextRef = new WeakReference<>(context);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void release() {
        if (this.nativeAd != null) {
            // destroy frees the SDK's resources for the ad.
            this.nativeAd.destroy();
        }
        this.contextRef = null;
        this.nativeAd = null;
    }

    @Override
    public final String getAdTitle() {
        return this.headline;
    }

    @Override
    public final String getAdBody() {
        return this.body;
    }

    @Override
    public final String getAdIconUrl() {
        return this.iconUrl;
    }

    @Override
    public final String getAdCallToAction() {
        return this.callToAction;
    }

    @Override
    public final void bindView(View view, Runnable clickCb) {
        this.failCount.incrementAndGet();
        if (view != null) {
            if (!view.equals(this.boundView)) {
                // Binding needs a loaded ad and a view whose hashCode differs from the last bound
                // one. onAdShown clears the stored view so it can be bound again.
                if (!(view == null || this.nativeAd == null || view.hashCode() == this.viewHash)) {
                    this.viewHash = view.hashCode();
                    this.clickCallback = clickCb;
                    this.boundView = view;
                }
            }
        }
    }

    @Override
    public final void onAdShown() {
        this.viewHash = 0;
        this.boundView = null;
        this.clickCallback = null;
    }

    @Override
    public final boolean isExpired() {
        // An entry loaded at T is valid up to T + 3,600,000 ms. With loadTime still 0, it counts
        // as expired.
        return this.ttlMillis < System.currentTimeMillis() - this.loadTime;
    }

    public final void reset() {
        // source is not cleared here, so each close notifies again.
        if (this.source != null) {
            this.source.onFinished();
        }
    }
}
