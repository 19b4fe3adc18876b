/*
 * Adapts an InterstitialAdEntry, as filled by InterstitialAdCache, to AdItem. showIn binds a view
 * and click callback on the entry, and show clears that binding. refresh displays the Google
 * interstitial and then calls destroy, which stores a show timestamp in preferences for the TASK
 * and CONNECT scenes. isLoaded judges by the entry's one-hour age limit, while isExpired asks the
 * SDK whether the interstitial is still loaded.
 */
package com.cmcm.freevpn.advertise.adapter;

import android.os.SystemClock;
import android.view.View;

import com.cmcm.freevpn.advertise.AdBase;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.advertise.scene.InterstitialAdEntry;
import com.cmcm.freevpn.pref.PrefHelper;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdAdapter extends AdAdapter {
    private static final String TAG = InterstitialAdAdapter.class.getSimpleName();

    public InterstitialAdAdapter(AdBase entry, AdProviderMeta config) {
        this.entry = entry;
        this.config = config;
    }

    @Override
    public final void showIn(View view, final Runnable clickCb) {
        final InterstitialAdEntry adEntry = (InterstitialAdEntry) this.entry;
        // The wrapper lets clickCb be null. The entry keeps it as clickCallback, which the cache's
        // ad listener runs when the ad leaves the application.
        adEntry.bindView(view, new Runnable() {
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
        ((InterstitialAdEntry) this.entry).onAdShown();
    }

    @Override
    public final void destroy() {
        if (this.entry != null) {
            if (this.config.adScene == AdPlacement.TASK || this.config.adScene == AdPlacement.CONNECT) {
                // elapsedRealtime counts milliseconds since boot, so the stored value can only be
                // compared with readings from the same boot.
                PrefHelper.getInstance().putLong("POST_TASK_ADMOB_SHOW_TIME_NEW", SystemClock.elapsedRealtime());
            }
        }
    }

    @Override
    public final boolean isLoaded() {
        return !((InterstitialAdEntry) this.entry).isExpired();
    }

    @Override
    public final boolean isExpired() {
        boolean expired = false;
        // Stays false when there is no entry, when the entry is another type, or when release has
        // cleared the interstitial.
        if (!(this.entry == null || !(this.entry instanceof InterstitialAdEntry))) {
            InterstitialAd interstitialAd = ((InterstitialAdEntry) this.entry).interstitial;
            if (interstitialAd != null) {
                expired = !interstitialAd.isLoaded();
            }
        }
        return expired;
    }

    @Override
    public final void refresh() {
        if (this.entry != null) {
            if (this.entry instanceof InterstitialAdEntry) {
                InterstitialAd interstitialAd = ((InterstitialAdEntry) this.entry).interstitial;
                if (interstitialAd != null) {
                    try {
                        interstitialAd.show();
                    } catch (Exception e) {
                    }
                }
            }
            // Runs even when show threw or there was nothing to show, so the timestamp is still
            // recorded.
            destroy();
        }
    }
}
