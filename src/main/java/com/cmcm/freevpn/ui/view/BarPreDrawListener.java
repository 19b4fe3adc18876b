/*
 * Runs once, just before the anchor view's next draw, to start an endless sweeping highlight bar
 * on a LoadingBarIndicatorView. It first unregisters itself, then copies the bar view's laid-out
 * width and height into it. Unless the view has been stopped, it sets mode to 2 and builds a
 * ValueAnimator that moves barCenter across the view and resizes barWidth on each frame,
 * invalidating so that drawChild paints the bar. The animator's start callback sets barActive and
 * its end and cancel callbacks clear it, which is what stops a second call from building another
 * animator while one runs.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.cmcm.freevpn.R;

final class BarPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final View anchorView;
    final LoadingBarIndicatorView barView;
    /**
     * Set to null by the only constructor, so the forwarding calls inside the animator listener
     * never run from this class.
     */
    final Animator.AnimatorListener l;

    BarPreDrawListener(LoadingBarIndicatorView barView, View anchorView) {
        this.barView = barView;
        this.anchorView = anchorView;
        l = null;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing the listener first makes it one-shot; left registered, onPreDraw would run
        // again before every frame.
        anchorView.getViewTreeObserver().removeOnPreDrawListener(this);

        // Width and height are only valid after layout, which is why they are read in pre-draw
        // rather than at construction.
        barView.viewWidth = barView.getWidth();
        barView.viewHeight = barView.getHeight();

        if (!barView.stopped) {
            final LoadingBarIndicatorView view = barView;
            final Animator.AnimatorListener listener = l;
            view.mode = 2;
            // A new animator is built only when none exists or the previous one is no longer
            // active.
            if (view.barAnimator == null || !view.barActive) {
                if (view.paint == null) {
                    view.paint = new Paint();
                    view.paint.setColor(ContextCompat.getColor(view.getContext(), R.color.highlight_color));
                    view.paint.setAntiAlias(true);
                }
                // The bar's center starts and ends half a maximum width outside each edge, so the
                // whole bar slides in and out; with maxBarWidth 300 px and width 1080 the range is
                // -150 to 1230.
                float start = -view.maxBarWidth / 2;
                final float end = view.getWidth() + view.maxBarWidth / 2;
                view.barWidth = view.maxBarWidth;
                view.barAnimator = ValueAnimator.ofFloat(start, end);
                // One sweep lasts 2 seconds at constant speed and repeats forever, so it only
                // stops when cancelled, for example by reset().
                view.barAnimator.setDuration(2000L);
                view.barAnimator.setRepeatCount(ValueAnimator.INFINITE);
                view.barAnimator.setInterpolator(new LinearInterpolator());
                if (Build.VERSION.SDK_INT < 19) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                view.barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        view.barCenter = value;
                        // the bar shrinks towards the middle of its path and grows back at the end
                        float factor = view.barCenter <= view.maxBarWidth / 2 ? 1.0F
                                : (float) Math.pow((value - view.maxBarWidth / 2) / (end - view.maxBarWidth / 2) - 0.5, 2.0) * 4.0F;
                        // For a center at or before maxBarWidth/2 the factor is 1; after that it
                        // is 4*(t-0.5)^2 with t running from 0 to 1, so 1 at both ends and 0
                        // halfway. With max 300 and end 1230, value 690 gives t = 540/1080 = 0.5
                        // and factor 0.
                        float minWidth = view.minBarWidth;
                        // The width moves between minBarWidth at factor 0 and maxBarWidth at
                        // factor 1.
                        view.barWidth = factor * (view.maxBarWidth - view.minBarWidth) + minWidth;
                        view.invalidate();
                    }
                });
                view.barAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        view.barActive = true;
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Clearing barActive on end or cancel makes drawChild draw the children
                        // again and lets a later call build a fresh animator.
                        view.barActive = false;
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }

                    @Override
                    public final void onAnimationCancel(Animator animation) {
                        view.barActive = false;
                        if (listener != null) {
                            listener.onAnimationCancel(animation);
                        }
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animation) {}
                });
                view.barAnimator.start();
            }
        }

        // Returning true lets the current frame go ahead and draw.
        return true;
    }
}
