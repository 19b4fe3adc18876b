/*
 * Loads Google interstitial ads for one ad unit into the inherited items list and tells the
 * registered load listeners about each result. load keeps the context weakly and asks fetchAd for
 * a request, which starts only while the list is empty. The SDK listener then adds the entry with
 * its load time and calls notifyLoaded, or maps the error code and calls notifyError.
 * takeValidEntry removes and hands out the first unexpired entry.
 */
package com.cmcm.freevpn.advertise.scene;

import android.content.Context;

import com.cmcm.freevpn.advertise.AdLoaderBase;
import com.cmcm.freevpn.advertise.callback.AdLoadCallback;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.location.LocationRefresher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InterstitialAdCache extends AdLoaderBase<InterstitialAdEntry> {
    private static LocationRefresher geoHelper = new LocationRefresher();
    private WeakReference<Context> contextRef;
    /**
     * False until the first load. onPlacementChanged turns it back to false when given a different
     * ad unit id, so the following load adopts that id.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private String placementId = "";

    public InterstitialAdCache(AdProviderMeta config) {
        super(config);
    }

    public final synchronized void load(Context context, String adUnitId) {
        if (!(context == null || adUnitId == null)) {
            this.contextRef = new WeakReference<>(context);
            // After the first load the stored ad unit id is kept, so switching units needs
            // onPlacementChanged(newId) before load(newId).
            if (this.loading.get()) {
                fetchAd();
            } else {
                this.placementId = adUnitId;
                // Clearing lets fetchAd's empty-list check pass, so a request is made for the new
                // unit.
                this.items.clear();
                fetchAd();
                this.loading.set(true);
            }
        }
    }

    public final synchronized void onPlacementChanged(String adUnitId) {
        if (adUnitId != null && !adUnitId.equals(this.placementId)) {
            this.loading.set(false);
        }
    }

    private synchronized void notifyLoaded() {
        // Iterating over a copy lets a listener register or remove listeners inside its callback
        // without disturbing this loop.
        List<AdLoadCallback> callbacks = new ArrayList<>();
        callbacks.addAll(this.loadListeners);
        for (AdLoadCallback cb : callbacks) {
            if (cb != null) {
                cb.onLoaded();
            }
        }
    }

    private synchronized void notifyError(int statusCode) {
        try {
            List<AdLoadCallback> callbacks = new ArrayList<>();
            callbacks.addAll(this.loadListeners);
            for (AdLoadCallback cb : callbacks) {
                if (cb != null) {
                    cb.onFailed(statusCode);
                }
            }
        } catch (Exception e) {
        }
    }

    private synchronized void fetchAd() {
        // The cache holds at most one ad
        if (1 - this.items.size() > 0) {
            try {
                // If the constructor or loadAd throws, the catch below discards it and no listener
                // is notified.
                final InterstitialAdEntry entry = new InterstitialAdEntry(this.contextRef.get(), this.placementId);
                if (entry.interstitial != null) {
                    entry.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public final void onAdLeftApplication() {
                            if (entry.clickCallback != null) {
                                entry.clickCallback.run();
                            }
                        }

                        @Override
                        public final void onAdOpened() {
                        }

                        @Override
                        public final void onAdClosed() {
                            // Closing the ad notifies the finish listener and releases the SDK
                            // object held by the entry.
                            entry.destroy();
                        }

                        @Override
                        public final void onAdLoaded() {
                            // The load time starts the entry's one-hour age limit, which
                            // takeValidEntry checks.
                            entry.loadTime = System.currentTimeMillis();
                            InterstitialAdCache.this.items.add(entry);
                            InterstitialAdCache.this.notifyLoaded();
                        }

                        @Override
                        public final void onAdFailedToLoad(int errorCode) {
                            // Maps the SDK code: 0 becomes 2001, 1 becomes 2000 and 2 becomes
                            // 1000, while any other value, such as 3, stays 1001.
                            int statusCode = 1001;
                            if (errorCode == 0) {
                                statusCode = 2001;
                            } else if (errorCode == 1) {
                                statusCode = 2000;
                            } else if (errorCode == 2) {
                                statusCode = 1000;
                            }
                            InterstitialAdCache.this.notifyError(statusCode);
                        }
                    });
                    entry.interstitial.loadAd(AdMobUnitIds.buildAdRequest(true));
                }
            } catch (Exception | Error e) {
            }
        }
    }

    /**
     * Returns null until load has stored a context. Expired entries found on the way are removed,
     * null ones are skipped and left, and the first usable entry is removed and handed to the
     * caller. With items [expired, valid], the first is dropped, the second is returned and
     * statusCode is left alone. With only [expired], the result is null and statusCode changes.
     */
    public final synchronized InterstitialAdEntry takeValidEntry() {
        InterstitialAdEntry ret = null;
        if (this.contextRef != null) {
            boolean hasExpired = false;
            Iterator<InterstitialAdEntry> iterator = this.items.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                InterstitialAdEntry item = iterator.next();
                if (item == null || item.isExpired()) {
                    if (item != null && item.isExpired()) {
                        iterator.remove();
                        hasExpired = true;
                    }
                } else {
                    iterator.remove();
                    ret = item;
                    break;
                }
            }
            // Only expired entries were found
            if (hasExpired && ret == null) {
                this.statusCode = 1879048194;
            }
        }
        return ret;
    }
}
