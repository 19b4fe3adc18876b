/*
 * Common base for ad wrappers: it holds shared atomic state flags and counters plus a finish
 * listener, and gives empty or no-op defaults that subclasses override to expose ad content and
 * react to display.
 */
package com.cmcm.freevpn.advertise;

import android.view.View;

import com.cmcm.freevpn.advertise.callback.AdFinishListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AdBase {

  public AtomicBoolean loading;
  public AtomicBoolean showing;
  public AtomicInteger retryCount;
  public AtomicInteger failCount;
  public AtomicBoolean destroyed;
  protected AdFinishListener source;

  /**
   * Every flag starts false and both counters at zero, so a new instance reads as idle, not
   * showing and not destroyed.
   */
  public AdBase() {
    loading = new AtomicBoolean(false);
    showing = new AtomicBoolean(false);
    retryCount = new AtomicInteger(0);
    failCount = new AtomicInteger(0);
    destroyed = new AtomicBoolean(false);
  }

  public abstract void release();

  public final void setSource(AdFinishListener listener) {
    source = listener;
  }

  public String getAdBody() {
    return "";
  }

  public String getAdIconUrl() {
    return "";
  }

  public String getAdCallToAction() {
    return "";
  }

  public String getAdTitle() {
    return "";
  }

  public void onAdShown() {
  }

  public boolean isExpired() {
    return false;
  }

  public void bindView(View view, Runnable runnable) {
  }
}
