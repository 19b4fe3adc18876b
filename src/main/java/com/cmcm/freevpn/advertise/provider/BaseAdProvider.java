/*
 * Holds the state shared by the concrete ad providers: the cached ads, a loading flag guarded by
 * its own lock, a pending-force flag and two listener slots. Most operations are empty defaults
 * for subclasses to override. The shared logic is requestAd, which prunes the cache and calls
 * loadAd only when nothing is left, and the placement-key lookup.
 */
package com.cmcm.freevpn.advertise.provider;

import android.app.Activity;
import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.AdBase;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.advertise.callback.AdSdk;
import com.cmcm.freevpn.advertise.callback.AdUnitIds;
import com.cmcm.freevpn.advertise.scene.AdMobUnitIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseAdProvider implements AdProvider {

  protected AdProviderMeta meta;

  protected List<AdBase> cachedAds = new ArrayList<>();

  /**
   * Set while a fetch is in flight so that a second fetch is refused; read and written under lock.
   */
  protected boolean loading = false;
  protected boolean pendingForce = false;
  protected Object lock = new Object();

  // the request listener
  protected ProviderListener primaryListener;
  /**
   * Consulted only when primaryListener is null.
   */
  protected ProviderListener secondaryListener;

  protected AdPlacement placement;
  protected WeakReference<Context> contextRef;

  public BaseAdProvider(final AdProviderMeta meta) {
    this.meta = meta;
    contextRef = new WeakReference<>((Context) FreeVPNApplication.getInstance());
  }

  @Override
  public final void setFirstListener(final ProviderListener listener) {
    this.primaryListener = listener;
  }

  @Override
  public final void setSecondListener(final ProviderListener listener) {
    this.secondaryListener = listener;
  }

  @Override
  public void init() {
    // Do nothing
  }

  @Override
  public boolean hasCachedAd() {
    return false;
  }

  @Override
  public void load(final AdPlacement placement) {
    // Do nothing
  }

  @Override
  public void removeExpired() {
    // Do nothing
  }

  @Override
  public final void requestAd(final AdPlacement placement) {
    // Holding the cachedAds monitor across the check and loadAd stops other synchronized cache
    // code from running between them.
    synchronized (cachedAds) {
      removeExpired();

      if (cachedAds.size() <= 0) {
        removeExpired();
        loadAd(placement);
      }
    }
  }

  protected void loadAd(final AdPlacement placement) {
    // Do nothing
  }

  @Override
  public void forceLoad(final AdPlacement placement) {
    // Do nothing
  }

  /**
   * Null contexts and non-Activity contexts, such as the application, count as not finishing.
   */
  protected static boolean isActivityFinishing(final Context context) {
    return context != null && context instanceof Activity
            && ((Activity) context).isFinishing();
  }

  protected final String getPlacementKey() {
    String result;

    // The id table handed to the resolver depends on the SDK of the ad type.
    if (meta.adType.sdk == AdSdk.AdMob) {
      result = AdUnitIds.AdUnitIdResolver.INSTANCE.resolveId(AdMobUnitIds.INSTANCE, meta);
    } else {
      result = AdUnitIds.AdUnitIdResolver.INSTANCE.resolveId(AdPlacementIds.INSTANCE, meta);
    }

    return result;
  }
}
