/*
 * Starts and stops the bubble-spread and wave-ring views, gated by a public animating flag that
 * listeners clear when an animation ends. While that flag is set, showBubble and startWave return
 * without effect. scheduleWave and unscheduleWave post to the main thread, where a scheduled flag
 * makes repeated schedules start the wave once until an unschedule clears it.
 */
package com.cmcm.freevpn.animation;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cmcm.freevpn.ui.view.BubbleSpreadView;
import com.cmcm.freevpn.ui.view.MainConnectionView;
import com.cmcm.freevpn.ui.view.WaveCircleView;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BubbleWaveAnimator {
  private static final String TAG = MainConnectionView.class.getSimpleName();

  public final AtomicBoolean animating = new AtomicBoolean(false);
  private final AtomicBoolean scheduled = new AtomicBoolean(false);
  /**
   * Main-looper handler, so posted schedule and unschedule tasks run on the UI thread in posting
   * order.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  public ValueAnimator animator;

  /** start animation. */
  public final void showBubble(BubbleSpreadView bubble) {
    if (bubble == null) {
      return;
    }

    if (!animating.get()) {
      if (bubble != null) {
        if (bubble.getVisibility() != View.VISIBLE) {
          bubble.setVisibility(View.VISIBLE);
        }
      }

      // Configured only when not already running, so repeated calls leave a running bubble
      // untouched.
      if (!bubble.running) {
        BubbleSpreadView.BubbleConfig config = BubbleSpreadView
            .createDefaultConfig(bubble.getContext());
        config.minSize = ViewUtils.dpToPx(bubble.getContext(), 1.0f);
        config.sizeRange = ViewUtils.dpToPx(bubble.getContext(), 4.0f);
        config.startRadius = ViewUtils.dpToPx(bubble.getContext(),
            BubbleSpreadView.getExpandModeCircleRadius());
        // Bubbles spread 70 dp beyond the start radius, so a 50 dp radius gives 50 to 120 dp, both
        // converted to pixels.
        config.endRadius = ViewUtils.dpToPx(bubble.getContext(),
            BubbleSpreadView.getExpandModeCircleRadius() + 70.0f);
        bubble.startWithConfig(config);
      }
    }
  }

  /** stop animation. */
  public static void hideBubble(BubbleSpreadView bubble) {
    if (bubble != null) {
      bubble.stop();
      bubble.setVisibility(View.GONE);
    }
  }

  /** stop animation. */
  public static void stopWave(WaveCircleView wave) {
    if (wave != null) {
      wave.stop();
    }
  }

  /** start animation. */
  public final void startWave(WaveCircleView wave) {
    if (!animating.get() && wave != null) {
      wave.start();
    }
  }

  /** post a task that starts the wave ring animation once. */
  public final void scheduleWave(final WaveCircleView view) {
    handler.post(new Runnable() {
      @Override public void run() {
        // Runs on the main thread, so the check and set don't race; the flag is set even when
        // startWave skipped because animating was true.
        if (!scheduled.get()) {
          startWave(view);
          scheduled.set(true);
        }
      }
    });
  }

  /** post a task that stops the wave ring animation and allows scheduling again. */
  public final void unscheduleWave(final WaveCircleView view) {
    handler.post(new Runnable() {
      @Override public void run() {
        stopWave(view);
        scheduled.set(false);
      }
    });
  }

  public static void cancelAnimator(ValueAnimator animator) {
    if (animator != null) {
      // Cancelling fires the animator's onAnimationCancel listeners.
      if (animator.isRunning()) {
        animator.cancel();
      }
    }
  }

  public static Interpolator createLinearInterpolator() {
    return new LinearInterpolator();
  }
}
