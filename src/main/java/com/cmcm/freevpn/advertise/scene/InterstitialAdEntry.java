/*
 * Wraps one Google InterstitialAd created for a given ad unit with the caller's context, plus the
 * view and click callback it is bound to. InterstitialAdCache installs the SDK listener and sets
 * loadTime, which decides expiry. destroy tells the finish listener, then release drops the SDK
 * object and the context.
 */
package com.cmcm.freevpn.advertise.scene;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.AdBase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class InterstitialAdEntry extends AdBase {
    public InterstitialAd interstitial;
    public WeakReference<Context> contextRef;
    long loadTime;
    private AtomicBoolean shown = new AtomicBoolean(false);
    /**
     * Counts every bindView call, including ones that change nothing.
     */
    private AtomicInteger viewCount = new AtomicInteger(0);
    /**
     * 3,600,000 ms is one hour.
     */
    private long ttlMillis = 3600000;
    public String adUnitId = "";
    public String label = "";
    private double value = 0.0d;
    public boolean clicked = false;
    private int viewHash = 0;
    private View boundView = null;
    Runnable clickCallback = null;

    public InterstitialAdEntry(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        this.contextRef = new WeakReference<>(context);
        this.interstitial = new InterstitialAd(context);
        this.interstitial.setAdUnitId(adUnitId);
    }

    @Override
    public final void release() {
        if (this.interstitial != null) {
            // Detaching the listener first stops SDK callbacks from reaching this entry and its
            // cache after release.
            this.interstitial.setAdListener((AdListener) null);
        }
        this.contextRef = null;
        this.interstitial = null;
    }

    @Override
    public final String getAdCallToAction() {
        return this.label;
    }

    @Override
    public final void bindView(View view, Runnable clickCb) {
        this.viewCount.incrementAndGet();
        // A view is bound only when it differs from the current one by both equals and hashCode
        // and the interstitial has not been released. onAdShown clears these, so the same view can
        // be bound again afterwards.
        if (view != null && !view.equals(this.boundView) && view != null && this.interstitial != null && view.hashCode() != this.viewHash) {
            this.viewHash = view.hashCode();
            this.clickCallback = clickCb;
            this.boundView = view;
            FreeVPNApplication.getInstance().setListener(new FreeVPNApplication.AppListener() {
            });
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
        // An entry loaded at time T is still valid at T + 3,600,000 ms and expired one millisecond
        // later. One never loaded keeps loadTime 0 and counts as expired.
        return this.ttlMillis < System.currentTimeMillis() - this.loadTime;
    }

    public final void destroy() {
        if (this.source != null) {
            this.source.onFinished();
            this.source = null;
        }
        release();
    }
}
