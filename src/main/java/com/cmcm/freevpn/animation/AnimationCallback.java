package com.cmcm.freevpn.animation;

/**
 * Every caller in this package null-checks the callback, so passing null is allowed.
 */
public interface AnimationCallback {
  /**
   * Called when an animation is started.
   */
  void onAnimationStart();

  /**
   * Called when an animation is cancelled.
   */
  void onAnimationCancel();

  /**
   * Called when an animation is ended.
   */
  void onAnimationEnd();
}
