/*
 * Supplies native ads for one placement key, keeping fetched NativeAdEntry objects in cachedAds
 * and handing them to whichever listener is waiting. load() serves a matching cached entry when a
 * listener is set; otherwise loadAd starts fetchAd unless a matching ad is already cached. fetchAd
 * creates the NativeAdCache on first use, then uses a ready entry at once, reports its failure
 * status, or waits on loaderCallback. Results end in onAdLoaded or notifyFailure, which clear the
 * loading flag and notify at most one listener, primary first.
 */
package com.cmcm.freevpn.advertise.provider;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.AdBase;
import com.cmcm.freevpn.advertise.adapter.NativeAdAdapter;
import com.cmcm.freevpn.advertise.callback.AdLoadCallback;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.advertise.scene.NativeAdCache;
import com.cmcm.freevpn.advertise.scene.NativeAdEntry;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AdMobProvider extends BaseAdProvider {
    /**
     * Created lazily by the first fetchAd and reused by later fetches.
     */
    NativeAdCache loader;

    public AdMobProvider(final AdProviderMeta meta) {
        super(meta);
    }

    @Override
    public final void init() {
        contextRef = new WeakReference<>((Context) FreeVPNApplication.getInstance());
    }

    @Override
    public final boolean hasCachedAd() {
        // Expired entries and those tied to a finishing Activity are pruned first, so only live
        // entries for the current placement key count.
        synchronized (cachedAds) {
            removeExpired();

            for(int index = 0; index < cachedAds.size(); index++) {
                AdBase base = cachedAds.get(index);

                if (base instanceof NativeAdEntry
                        && getPlacementKey().equals(((NativeAdEntry)base).adUnitId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final void load(final AdPlacement placement) {
        // A plain load cancels any pending force request, so a later result goes to the listener
        // as an adapter rather than into the cache.
        pendingForce =false;
        removeExpired();

        // A cached entry is taken out only when someone is waiting for it; with no listener, the
        // cache is left for loadAd to check.
        if ((primaryListener != null || secondaryListener != null) && cachedAds.size() > 0) {
            int foundIndex = -1;

            NativeAdAdapter fbAdapter = null;

            synchronized (cachedAds) {
                // The first entry whose unit id matches wins; for example, with entries for units
                // B then A and key A, foundIndex becomes 1.
                for (int index = 0; index < cachedAds.size(); index++) {
                    AdBase base = cachedAds.get(index);

                    if (base instanceof NativeAdEntry
                            && getPlacementKey().equals(((NativeAdEntry)base).adUnitId)) {
                        foundIndex = index;
                        break;
                    }
                }

                if (-1 != foundIndex) {
                    AdBase base = cachedAds.remove(foundIndex);
                    fbAdapter = new NativeAdAdapter(base, meta);
                }
            }

            if (fbAdapter != null) {
                if (primaryListener != null) {
                    primaryListener.onAdReady((byte)meta.adType.code, fbAdapter);
                    primaryListener = null;
                } else if (secondaryListener != null) {
                    secondaryListener.onAdReady((byte)meta.adType.code, fbAdapter);
                    secondaryListener = null;
                }

                synchronized (lock) {
                    loading = false;
                }
            } else {
                loadAd(placement);
            }
        } else {
            loadAd(placement);
        }
    }

    @Override
    public final void removeExpired() {
        synchronized (cachedAds) {
            if (cachedAds != null) {
                // Iterating over a copy lets entries be removed from cachedAds without a
                // ConcurrentModificationException.
                List<AdBase> cloneAds = new ArrayList<AdBase>(cachedAds);
                for (AdBase adBase : cloneAds) {
                    // Every add in this class stores a NativeAdEntry, which this cast relies on.
                    NativeAdEntry nativeAdEntry = (NativeAdEntry) adBase;
                    Context adCtx = nativeAdEntry.contextRef == null ? null : nativeAdEntry.contextRef.get();
                    // Ads whose Activity is finishing are dropped along with expired ones, and
                    // release() is called on each dropped entry.
                    if (adBase.isExpired() || isActivityFinishing(adCtx)) {
                        cachedAds.remove(adBase);
                        nativeAdEntry.release();
                    }
                }
            }
        }
    }

    @Override
    protected final void loadAd(final AdPlacement placement) {
        // A matching cached ad means there is nothing to fetch; the flag is cleared and no
        // listener is called here.
        if (hasCachedAd()) {
            synchronized (lock) {
                loading = false;
            }
        } else {
            this.placement = placement;
            fetchAd(getPlacementKey());
        }
    }

    @Override
    public final void forceLoad(final AdPlacement placement) {
        // A forced load only makes sure an ad is cached; listeners get onAdReady with a null item
        // while the ad stays cached.
        if (hasCachedAd()) {
            synchronized (lock) {
                loading = false;
            }
            if (primaryListener != null) {
                primaryListener.onAdReady((byte)meta.adType.code, null);
                primaryListener = null;
            } else if (secondaryListener != null) {
                secondaryListener.onAdReady((byte)meta.adType.code, null);
                secondaryListener = null;
            }
        } else {
            // Makes onAdLoaded cache the result and signal with a null item instead of handing the
            // entry out.
            pendingForce = true;

            this.placement = placement;
            fetchAd(getPlacementKey());
        }
    }

    /**
     * Clears loading so the next fetch can start, then tells at most one listener, primary first,
     * and drops it so it is not told twice.
     */
    private void notifyFailure(final int errorCode) {
        synchronized (lock) {
            loading = false;
        }

        if (primaryListener != null) {
            primaryListener.onFailed((byte)meta.adType.code, errorCode);
            primaryListener = null;
        } else if (secondaryListener != null) {
            secondaryListener.onFailed((byte)meta.adType.code, errorCode);
            secondaryListener = null;
        }
    }

    private void onAdLoaded(final NativeAdEntry adEntry) {
        synchronized (lock) {
            loading = false;
        }

        // A forced fetch caches the entry, a waiting listener gets it wrapped without caching, and
        // otherwise it is cached only if no matching ad is already there.
        if (pendingForce) {
            pendingForce = false;

            synchronized (cachedAds) {
                cachedAds.add(adEntry);
            }

            if (primaryListener != null) {
                primaryListener.onAdReady((byte)meta.adType.code, null);
                primaryListener = null;
            } else if (secondaryListener != null) {
                secondaryListener.onAdReady((byte)meta.adType.code, null);
                secondaryListener = null;
            }
        } else if (primaryListener != null || secondaryListener != null) {
            NativeAdAdapter fbAdapter = new NativeAdAdapter(adEntry, meta);

            if (primaryListener != null) {
                primaryListener.onAdReady((byte)meta.adType.code, fbAdapter);
                primaryListener = null;
            } else if (secondaryListener != null) {
                secondaryListener.onAdReady((byte)meta.adType.code, fbAdapter);
                secondaryListener = null;
            }
        } else if (!hasCachedAd()) {
            synchronized (cachedAds) {
                cachedAds.add(adEntry);
            }
        }
    }

    /**
     * Registered by fetchAd when no entry is ready at once; it re-reads the loader's entry when
     * loading completes.
     */
    private AdLoadCallback loaderCallback = new AdLoadCallback() {
        @Override
        public void onLoaded() {
            NativeAdEntry adEntry = loader.takeValidEntry();
            if (adEntry != null) {
                onAdLoaded(adEntry);
            } else {
                // loaded, but no valid entry available
                notifyFailure(2001);
            }
        }

        @Override
        public void onFailed(int errorCode) {
            notifyFailure(errorCode);
        }
    };

    private boolean fetchAd(final String adUnitId) {
        if (!NetworkUtil.isNetworkConnected(FreeVPNApplication.getInstance())) {
            // no network
            notifyFailure(1000);
            return false;
        } else {
            synchronized (lock) {
                // A fetch already in flight wins; this call reports nothing and returns false.
                if (loading) {
                    return false;
                }

                loading = true;

                if (loader == null) {
                    loader = new NativeAdCache(meta);
                }
            }

            loader.load(contextRef.get(), adUnitId);

            // The loader may already hold a ready entry, so it is checked right after load and
            // before waiting for a callback.
            NativeAdEntry entry = loader.takeValidEntry();
            int errorCode = loader.getStatusCode();

            // This status code is reported as a failure at once, without registering the callback.
            if (errorCode == -2147483647) {
                notifyFailure(errorCode);
            } else if (entry != null) {
                onAdLoaded(entry);
            } else {
                loader.addLoadListener(loaderCallback);
            }
        }

        return true;
    }
}
