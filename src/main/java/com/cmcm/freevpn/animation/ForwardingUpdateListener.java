/*
 * Passes each animation frame through to an optional wrapped update listener and does nothing
 * else; the owner reference is stored but not read here.
 */
package com.cmcm.freevpn.animation;

import android.animation.ValueAnimator;

public final class ForwardingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final BubbleWaveAnimator owner;
  final ValueAnimator.AnimatorUpdateListener listener;

  public ForwardingUpdateListener(BubbleWaveAnimator owner, ValueAnimator.AnimatorUpdateListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override public void onAnimationUpdate(ValueAnimator animator) {
    if (listener != null) {
      listener.onAnimationUpdate(animator);
    }
  }
}
