/*
 * Relays an animator's lifecycle to an optional AnimationCallback and clears the owner's shared
 * animating flag on end or cancel, which lets BubbleWaveAnimator start bubbles and waves again.
 */
package com.cmcm.freevpn.animation;

import android.animation.Animator;

/**
 * Clears the owner's animating flag when the animation ends or is cancelled.
 */
public final class AnimatingFlagListener implements Animator.AnimatorListener {

  final BubbleWaveAnimator owner;
  final AnimationCallback callback;

  public AnimatingFlagListener(BubbleWaveAnimator owner, AnimationCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override public void onAnimationStart(Animator animation) {
    if (callback != null) {
      callback.onAnimationStart();
    }
  }

  @Override public void onAnimationEnd(Animator animation) {
    // Cleared before the callback runs, so a callback that starts bubbles or waves sees the flag
    // false.
    owner.animating.set(false);
    if (callback != null) {
      callback.onAnimationEnd();
    }
  }

  @Override public void onAnimationCancel(Animator animation) {
    owner.animating.set(false);
    if (callback != null) {
      callback.onAnimationCancel();
    }
  }

  @Override public void onAnimationRepeat(Animator animation) {
    // NOP.
  }
}
