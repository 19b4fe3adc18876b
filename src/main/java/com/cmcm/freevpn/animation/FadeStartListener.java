/*
 * Forwards an animator's start, end and cancel events to an optional AnimationCallback, and on
 * start makes the view fully transparent; unlike AnimatingFlagListener, it leaves the owner's
 * animating flag alone.
 */
package com.cmcm.freevpn.animation;

import android.animation.Animator;
import android.view.View;

public final class FadeStartListener implements Animator.AnimatorListener {
  final BubbleWaveAnimator owner;
  final View view;
  final AnimationCallback callback;

  public FadeStartListener(BubbleWaveAnimator owner, View view, AnimationCallback callback) {
    this.owner = owner;
    this.view = view;
    this.callback = callback;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    // Set before the callback runs, so the callback already sees the view transparent.
    view.setAlpha(0);
    if (callback != null) {
      callback.onAnimationStart();
    }
  }

  @Override public void onAnimationEnd(Animator animation) {
    if (callback != null) {
      callback.onAnimationEnd();
    }
  }

  @Override public void onAnimationCancel(Animator animation) {
    if (callback != null) {
      callback.onAnimationCancel();
    }
  }

  @Override public void onAnimationRepeat(Animator animation) {
    // NOP.
  }
}
