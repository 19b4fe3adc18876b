/*
 * Supplies interstitial ads for one placement key, keeping fetched InterstitialAdEntry objects in
 * cachedAds and passing them to whichever listener is waiting. load() hands over a matching cached
 * entry when a listener is set; otherwise loadAd starts fetchAd unless a loaded matching ad is
 * cached. fetchAd passes the unit id to the InterstitialAdCache and loads. It then uses a ready
 * entry at once, reports its failure status, or waits on loaderCallback. Results end in onAdLoaded
 * or notifyFailure, which clear the loading flag and notify at most one listener, primary first.
 */
package com.cmcm.freevpn.advertise.provider;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.AdBase;
import com.cmcm.freevpn.advertise.adapter.InterstitialAdAdapter;
import com.cmcm.freevpn.advertise.callback.AdLoadCallback;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.advertise.scene.InterstitialAdCache;
import com.cmcm.freevpn.advertise.scene.InterstitialAdEntry;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FacebookProvider extends BaseAdProvider {
    /**
     * Created lazily by the first fetchAd and reused afterwards.
     */
    InterstitialAdCache loader;

    public FacebookProvider(final AdProviderMeta meta) {
        super(meta);
    }

    @Override
    public final void init() {
        contextRef = new WeakReference<>((Context) FreeVPNApplication.getInstance());
    }

    @Override
    public final boolean hasCachedAd() {
        boolean result = false;

        synchronized (cachedAds) {
            removeExpired();

            for(int index = 0; index < cachedAds.size(); index++) {
                AdBase base = cachedAds.get(index);

                // Unlike load(), this also requires the entry's interstitial to exist and report
                // isLoaded(), so a matching entry that is still loading does not count.
                if (base instanceof InterstitialAdEntry
                        && getPlacementKey().equals(((InterstitialAdEntry)base).adUnitId)
                        && ((InterstitialAdEntry)base).interstitial != null
                        && ((InterstitialAdEntry)base).interstitial.isLoaded()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public final void load(final AdPlacement placement) {
        // Cancels a pending force request, so the next result goes to a waiting listener rather
        // than into the cache.
        pendingForce =false;
        removeExpired();

        // A cached entry is taken only when a listener is waiting; without one, loadAd decides
        // whether to fetch.
        if ((primaryListener != null || secondaryListener != null) && cachedAds.size() > 0) {
            int foundIndex = -1;

            InterstitialAdAdapter fbAdapter = null;

            synchronized (cachedAds) {
                // Takes the first entry with a matching unit id, whether or not its interstitial
                // reports loaded; for entries for units B then A and key A, foundIndex is 1.
                for (int index = 0; index < cachedAds.size(); index++) {
                    AdBase base = cachedAds.get(index);

                    if (base instanceof InterstitialAdEntry
                            && getPlacementKey().equals(((InterstitialAdEntry)base).adUnitId)) {
                        foundIndex = index;
                        break;
                    }
                }

                if (-1 != foundIndex) {
                    // Removed from the cache so the same entry is handed out only once.
                    AdBase base = cachedAds.remove(foundIndex);
                    fbAdapter = new InterstitialAdAdapter(base, meta);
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

                // Cleared because the request was served from the cache.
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
                // A copy is iterated so removing from cachedAds cannot throw
                // ConcurrentModificationException.
                List<AdBase> cloneAds = new ArrayList<AdBase>(cachedAds);
                for (AdBase adBase : cloneAds) {
                    // Null slots are skipped and left in the list.
                    if (adBase != null) {
                        InterstitialAdEntry interstitialAdEntry = (InterstitialAdEntry) adBase;
                        Context adCtx = interstitialAdEntry.contextRef == null ? null : interstitialAdEntry.contextRef.get();
                        // Ads whose Activity is finishing are dropped along with expired ones, and
                        // release() is called on each dropped entry.
                        if (adBase.isExpired() || isActivityFinishing(adCtx)) {
                            cachedAds.remove(adBase);
                            interstitialAdEntry.release();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final void loadAd(final AdPlacement placement) {
        // A loaded matching ad in the cache means no fetch; loading is cleared and no listener is
        // told.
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
        // A forced load only ensures an ad is cached; listeners receive onAdReady with a null item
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
            // Makes onAdLoaded cache the result and send the null-item signal instead of an
            // adapter.
            pendingForce = true;

            this.placement = placement;
            fetchAd(getPlacementKey());
        }
    }

    /**
     * Clears loading so a later fetch can start, then tells the primary listener, or else the
     * secondary, and drops the one told.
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

    private void onAdLoaded(final InterstitialAdEntry adEntry) {
        synchronized (lock) {
            loading = false;
        }

        // A forced fetch caches the entry and a waiting listener gets it wrapped without caching.
        // Otherwise it is cached only when no loaded matching ad exists and the context is not
        // finishing.
        if (pendingForce) {
            pendingForce = false;

            // When contextRef belongs to a finishing Activity, the entry is not cached and release()
            // is called on it instead.
            if (isActivityFinishing(contextRef.get())) {
                adEntry.release();
            } else {
                synchronized (cachedAds) {
                    cachedAds.add(adEntry);
                }
            }

            if (primaryListener != null) {
                primaryListener.onAdReady((byte)meta.adType.code, null);
                primaryListener =null;
            } else if (secondaryListener != null) {
                secondaryListener.onAdReady((byte)meta.adType.code, null);
                secondaryListener = null;
            }
        } else if (primaryListener != null || secondaryListener != null) {
            // Handed over directly, so this entry is never added to cachedAds.
            InterstitialAdAdapter fbAdapter = new InterstitialAdAdapter(adEntry, meta);

            if (primaryListener != null) {
                primaryListener.onAdReady((byte)meta.adType.code, fbAdapter);
                primaryListener = null;
            } else if (secondaryListener != null) {
                secondaryListener.onAdReady((byte)meta.adType.code, fbAdapter);
                secondaryListener = null;
            }
        } else if (!hasCachedAd()) {
            if (isActivityFinishing(contextRef.get())) {
                adEntry.release();
            } else {
                synchronized (cachedAds) {
                    cachedAds.add(adEntry);
                }
            }
        }
    }

    /**
     * Registered by fetchAd when no entry is ready at once; it takes the loader's entry once
     * loading completes.
     */
    private AdLoadCallback loaderCallback = new AdLoadCallback() {
        @Override
        public void onLoaded() {
            InterstitialAdEntry adEntry = loader.takeValidEntry();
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
        // Stays true unless the network check fails; a fetch already in flight returns false
        // directly.
        boolean result = true;

        if (!NetworkUtil.isNetworkConnected(FreeVPNApplication.getInstance())) {
            // no network
            notifyFailure(1000);
            result = false;
        } else {
            synchronized (lock) {
                // A second fetch while one is in flight reports nothing to listeners.
                if (loading) {
                    return false;
                }

                loading = true;

                if (loader == null) {
                    loader = new InterstitialAdCache(meta);
                }
            }

            loader.onPlacementChanged(adUnitId);
            loader.load(contextRef.get(), adUnitId);

            // A ready entry may already be available straight after load, in which case no
            // callback is registered.
            InterstitialAdEntry entry = loader.takeValidEntry();
            int errorCode = loader.getStatusCode();

            // This status code counts as a failure immediately, with no callback registered.
            if (errorCode == -2147483647) {
                notifyFailure(errorCode);
            } else if (entry != null) {
                onAdLoaded(entry);
            } else {
                loader.addLoadListener(loaderCallback);
            }
        }

        return result;
    }
}
