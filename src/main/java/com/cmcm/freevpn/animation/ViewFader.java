package com.cmcm.freevpn.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.cmcm.freevpn.util.ViewUtils;

import java.util.List;

/**
 * Fades views by animating alpha. Each animator starts after a delay through one shared Handler.
 */
public final class ViewFader {

    //每个view的动画的间隔时间
    private static final long DELAY_MULTIPLIER = 0L;
    /**
     * Fade length for every fadeOut, and for fadeIn when the given duration is not positive.
     */
    private static final long DURATION = 400L;

    private static Handler sHandler;


    /**
     * new Handler() binds to the calling thread's Looper. The first call must come from a thread
     * with a Looper, and every later post runs on that thread.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler();
        }
        return sHandler;
    }

    /**
     * Initiates the fade in of a group of views
     *
     * @param views    The views to fade in
     * @param delay    The initial delay before initiating the fade in
     * @param duration The extra delay added for each following view
     * @param callback A callback for the animation of the last view.
     */
    public static void fadeInStaggered(Context context, List<View> views, long delay, long duration, final AnimationCallback callback) {
        // views must not be null. An empty list returns without notifying the callback.
        if (context == null || views.size() == 0) {
            return;
        }

        for (int i = 0; i < views.size(); i++) {
            // With delay 100 and duration 50, three views start at 100, 150 and 200 ms. Each fade
            // still lasts DURATION, not duration.
            long realDelay = delay + (i * duration);
            // Only the last view gets the callback. With a positive stagger it also starts last,
            // so its end marks the end of the group.
            if (i == views.size() - 1) {
                fadeIn(context, views.get(i), realDelay, DURATION, callback);
            } else {
                fadeIn(context, views.get(i), realDelay, DURATION, null);
            }

        }
    }

    public static void fadeOutAll(Context context, List<View> views, final AnimationCallback callback) {
        if (context == null || views.size() == 0) {
            return;
        }

        for (int i = 0; i < views.size(); i++) {
            // DELAY_MULTIPLIER is 0, so every view starts fading out at once.
            long realDelay = 0 + (i * DELAY_MULTIPLIER);
            if (i == views.size() - 1) {
                fadeOut(context, views.get(i), realDelay, callback);
            } else {
                fadeOut(context, views.get(i), realDelay, null);
            }

        }
    }

    /**
     * Fades the view in by animating its alpha from 0 to 1
     *
     * @param view     The view to fade in
     * @param delay    The initial delay before initiating the fade in
     * @param duration The duration of the animation.  Falls back to 400ms when not positive.
     * @param callback Notified when the animation starts, ends or is cancelled.
     */
    public static void fadeIn(Context context, View view, long delay, long duration,
                                           final AnimationCallback callback) {
        if (context == null || view == null) {
            return;
        }
        // Setup the animator
        final View target = view;
        // The animator is built now but starts only when the delayed task runs. Until then the
        // view keeps its current alpha and visibility.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        if (duration > 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(DURATION);
        }
        // The hardware layer stays on for the whole fade. Both end and cancel turn it off.
        ViewUtils.enableHardwareLayer(view);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
                // Ensure that the view is initially setup in the right state
                target.setAlpha(0f);
                // Visibility changes only after alpha is 0, so the view appears transparent rather
                // than at its previous alpha.
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // NOP.
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewUtils.disableHardwareLayer(target);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled fade-in snaps to fully opaque instead of staying partly visible.
                // Android then also calls onAnimationEnd.
                target.setAlpha(1f);
                ViewUtils.disableHardwareLayer(target);
                if (callback != null) {
                    callback.onAnimationCancel();
                }
            }
        });

        // Start the animation after the delay
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animator);
                animatorSet.start();
            }
        }, delay);
    }

    /**
     * Fades the view out by animating its alpha from 1 to 0
     *
     * @param view     The view to fade out
     * @param delay    The initial delay before initiating the fade out
     * @param callback Notified when the animation starts, ends or is cancelled.
     */
    public static void fadeOut(Context context, View view, long delay, final AnimationCallback callback) {
        // fadeOut has no duration parameter; it always runs for DURATION.
        if (context == null || view == null) {
            return;
        }
        // Setup the animator
        final View target = view;
        final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        if (DURATION > 0) {
            animator.setDuration(DURATION);
        } else {
            animator.setDuration(DURATION);
        }
        ViewUtils.enableHardwareLayer(view);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // NOP.
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // INVISIBLE rather than GONE, so the view keeps its layout space.
                target.setVisibility(View.INVISIBLE);
                ViewUtils.disableHardwareLayer(target);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled fade-out ends in the same state as a finished one: transparent and
                // invisible.
                target.setAlpha(0f);
                target.setVisibility(View.INVISIBLE);
                ViewUtils.disableHardwareLayer(target);
                if (callback != null) {
                    callback.onAnimationCancel();
                }
            }
        });

        // Start the animation after the delay
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animator);
                animatorSet.start();
            }
        }, delay);
    }

}
