/*
 * Loads Google unified native ads through AdLoader into the inherited items list, one at a time,
 * and reports each outcome to the registered load listeners. load keeps the context weakly, takes
 * the newest placement id and asks fetchAd for a request. fetchAd first checks that the WebView
 * package is present and then starts a request only while the list is empty. On success the SDK
 * callback screens splash-scene ads through SplashBlockFilter, copies the ad's text and image
 * fields into a NativeAdEntry, caches it and calls notifyLoaded. Failures go to notifyError with a
 * fixed code, and takeValidEntry removes and hands out the first unexpired entry.
 */
package com.cmcm.freevpn.advertise.scene;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cmcm.freevpn.advertise.AdLoaderBase;
import com.cmcm.freevpn.advertise.SplashBlockFilter;
import com.cmcm.freevpn.advertise.callback.AdLoadCallback;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.util.PackageInfoCache;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeAdCache extends AdLoaderBase<NativeAdEntry> {
    private static final android.support.v4.util.ArrayMap<String, String> tagMap = new android.support.v4.util.ArrayMap<>();
    /**
     * Static, so the WebView lookup result is shared by every cache. It is stored only after a
     * lookup that does not throw.
     */
    private static boolean webViewChecked = false;
    private static boolean webViewAvailable = false;
    private WeakReference<Context> contextRef;
    /**
     * Set after the first load and not cleared in this class, so later loads just ask fetchAd for
     * another request without clearing the list.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private String placementId = "";
    private int requestLimit = 2;

    public NativeAdCache(AdProviderMeta config) {
        super(config);
    }

    public final synchronized void load(Context context, String placementId) {
        if (!(context == null || placementId == null)) {
            this.contextRef = new WeakReference<>(context);
            // Unlike in the interstitial cache, the placement id is replaced on every call, so the
            // next request uses the newest id.
            this.placementId = placementId;
            if (this.loading.get()) {
                fetchAd();
            } else {
                this.requestLimit = 2;
                this.items.clear();
                fetchAd();
                this.loading.set(true);
            }
        }
    }

    private static boolean isWebViewInstalled() {
        // Below API 21 the check is skipped and WebView is assumed present.
        if (Build.VERSION.SDK_INT >= 21) {
            // Returns the remembered answer once a lookup has succeeded. A NameNotFoundException
            // is not remembered, so the lookup repeats on the next call.
            if (webViewChecked) {
                return webViewAvailable;
            }
            PackageInfo pkgInfo;
            try {
                pkgInfo = PackageInfoCache.getInstance().getPackageInfo("com.google.android.webview");
            } catch (Exception e) {
                // getPackageInfo can throw NameNotFoundException without declaring it
                if (e instanceof PackageManager.NameNotFoundException) {
                    return false;
                }
                throw (RuntimeException) e;
            }
            webViewChecked = true;
            webViewAvailable = pkgInfo != null;
            return webViewAvailable;
        }
        return true;
    }

    private synchronized void fetchAd() {
        if (!isWebViewInstalled()) {
            // No request is made, and listeners get 7001 straight away.
            notifyError(7001);
        } else if (1 - this.items.size() > 0) {
            // The cache holds at most one ad
            NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
            // Asks the SDK to prefer landscape images for the ad.
            optionsBuilder.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE);
            NativeAdOptions aOptions = optionsBuilder.build();
            try {
                try {
                    boolean splash = false;
                    final NativeAdEntry entry = new NativeAdEntry(this.contextRef.get(), this.placementId);
                    // Only the SPLASH scene turns on the content filter.
                    if (this.sourceCallback.adScene == AdPlacement.SPLASH) {
                        splash = true;
                    }

                    com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this.contextRef.get(), this.placementId);
                    // A final copy is needed because the anonymous listener below can only read
                    // effectively final locals.
                    final boolean splash2 = splash;
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                            // The filter receives the lowercased body text followed by the
                            // call-to-action text. If the ad is rejected, listeners get 2010 and
                            // nothing is cached.
                            String details = (nativeAd.getBody() + nativeAd.getCallToAction()).toLowerCase();
                            // Ads outside the splash scene bypass the filter.
                            if (!splash2 || SplashBlockFilter.getInstance().isAllowed(details)) {
                                entry.nativeAd = nativeAd;
                                // The load time starts the one-hour age limit that takeValidEntry
                                // checks.
                                entry.loadTime = System.currentTimeMillis();
                                entry.headline = entry.nativeAd.getHeadline();
                                entry.body = entry.nativeAd.getBody();
                                // coverUrl is taken from the first image only. It stays
                                // empty when the list is empty.
                                if (entry.nativeAd.getImages().size() > 0) {
                                    entry.coverUrl = ((NativeAd.Image) entry.nativeAd.getImages().get(0)).getUri().toString();
                                }
                                // iconUrl stays empty when the ad has no icon or the icon has no
                                // URI.
                                if (!(entry.nativeAd.getIcon() == null || entry.nativeAd.getIcon().getUri() == null)) {
                                    entry.iconUrl = entry.nativeAd.getIcon().getUri().toString();
                                }
                                entry.callToAction = entry.nativeAd.getCallToAction();
                                // The entry is cached before notifying, so a listener can take it
                                // with takeValidEntry inside onLoaded.
                                NativeAdCache.this.items.add(entry);
                                NativeAdCache.this.notifyLoaded();
                                return;
                            }
                            NativeAdCache.this.notifyError(2010);
                        }
                    });
                    builder.withAdListener(new AdListener() {
                        @Override
                        public final void onAdFailedToLoad(int error) {
                            // Every SDK failure code is reported as 1001, unlike the mapping in
                            // InterstitialAdCache.
                            NativeAdCache.this.notifyError(1001);
                        }

                        @Override
                        public final void onAdClosed() {
                            // reset only notifies the finish listener, and the native ad is kept
                            // until release.
                            entry.reset();
                        }

                        @Override
                        public final void onAdLeftApplication() {
                            // The entry is marked destroyed before the click callback runs.
                            entry.destroyed.set(true);
                            if (entry.clickCallback != null) {
                                entry.clickCallback.run();
                            }
                        }

                        @Override
                        public final void onAdOpened() {
                        }
                    }).withNativeAdOptions(aOptions);
                    com.google.android.gms.ads.AdLoader a2 = builder.build();
                    if (!CloudConfigReader.getBoolean("advertisement", "enable_admob_custom_tag", false)) {
                        a2.loadAd(AdMobUnitIds.buildAdRequest(false));
                    } else {
                        a2.loadAd(AdMobUnitIds.buildAdRequest(false));
                    }
                } catch (Exception e) {
                }
            } catch (Error e2) {
            }
        }
    }

    private synchronized void notifyLoaded() {
        List<AdLoadCallback> list = new ArrayList<>();
        list.addAll(this.loadListeners);
        // Iterating over a copy lets a listener register or remove listeners inside its callback
        // without disturbing this loop.
        for (AdLoadCallback often : list) {
            if (often != null) {
                often.onLoaded();
            }
        }
    }

    private synchronized void notifyError(int code) {
        // An exception thrown by a listener ends the loop, so the listeners after it are not
        // called.
        try {
            List<AdLoadCallback> callbacks = new ArrayList<>();
            callbacks.addAll(this.loadListeners);
            for (AdLoadCallback cb : callbacks) {
                if (cb != null) {
                    cb.onFailed(code);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same rules as InterstitialAdCache.takeValidEntry: it returns null until load has
     * stored a context, removes expired entries, skips null entries, and removes and returns the
     * first usable entry.
     */
    public final synchronized NativeAdEntry takeValidEntry() {
        NativeAdEntry ret = null;
        if (this.contextRef != null) {
            boolean hasExpired = false;
            Iterator<NativeAdEntry> iterator = this.items.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                NativeAdEntry item = iterator.next();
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
