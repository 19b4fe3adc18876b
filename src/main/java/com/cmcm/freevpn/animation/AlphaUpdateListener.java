/*
 * Drives a view's alpha from a float animation, fading it out as the value rises to 1 and back in
 * as it climbs on to 2, then passes each frame to an optional extra listener.
 */
package com.cmcm.freevpn.animation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Updates view's alpha.
 */
public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final BubbleWaveAnimator owner;
  final View view;
  final ValueAnimator.AnimatorUpdateListener listener;

  public AlphaUpdateListener(BubbleWaveAnimator owner, View view, ValueAnimator.AnimatorUpdateListener listener) {
    this.owner = owner;
    this.view = view;
    this.listener = listener;
  }

  @Override public void onAnimationUpdate(ValueAnimator animator) {
    float value = (Float) animator.getAnimatedValue();
    // Example: 0.25 gives alpha 0.75, 1.5 gives 0.5.
    if (value > 1.0f) {
      view.setAlpha(value - 1.0f);
    } else {
      view.setAlpha(1.0f - value);
    }
    if (listener != null) {
      listener.onAnimationUpdate(animator);
    }
  }
}
