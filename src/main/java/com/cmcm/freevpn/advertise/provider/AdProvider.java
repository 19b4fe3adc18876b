/*
 * Contract for a source of ads that keeps a cache, loads on request, and reports results to up to
 * two registered listeners.
 */
package com.cmcm.freevpn.advertise.provider;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;

public interface AdProvider {

  void init();

  void setFirstListener(final ProviderListener listener);

  void setSecondListener(final ProviderListener listener);

  boolean hasCachedAd();

  void load(final AdPlacement placement);

  void removeExpired();

  void requestAd(final AdPlacement placement);

  void forceLoad(final AdPlacement placement);

  /**
   * Receives a ready ad item, which may be null, or a failure code.
   */
  interface ProviderListener {
    void onAdReady(final byte viewType, final AdItem adItem);
    void onFailed(final byte viewType, final int errorCode);
  }
}
