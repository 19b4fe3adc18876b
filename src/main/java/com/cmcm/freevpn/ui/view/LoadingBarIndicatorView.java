/*
 * A RelativeLayout that draws its children in one of three ways: partly revealed through a growing
 * clip rectangle, replaced by a sweeping highlight bar, or normally. The two pre-draw listeners
 * fill viewWidth and viewHeight after layout and then start either the clip animator defined here
 * or the bar animator they build themselves. Each animator's update callback stores its value and
 * invalidates, and drawChild checks clipActive before barActive to choose the mode. stop() sets
 * the flag those listeners check, while reset() cancels both animators.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.SplashAdManager;
import com.cmcm.freevpn.util.ViewUtils;

public class LoadingBarIndicatorView extends RelativeLayout {
    public LoadingBarIndicatorView(Context context) {
        super(context);
    }

    public LoadingBarIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingBarIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Filled in by the pre-draw listeners and 0 until one has run, which would make the clip
     * reveal animate from 0 to 0.
     */
    float viewWidth;
    float viewHeight;

    public boolean clipActive;
    private Path clipPath = new Path();

    /**
     * Right edge in pixels of the visible area while the clip reveal runs.
     */
    float clipWidth;

    ValueAnimator clipAnimator;

    boolean barActive;

    ValueAnimator barAnimator;

    float barWidth;

    /**
     * Horizontal center of the bar in pixels; it can be negative or past the right edge at the
     * ends of a sweep.
     */
    float barCenter;

    /**
     * Created on first use by BarPreDrawListener; drawChild relies on it only when barActive is
     * true, which follows that creation.
     */
    Paint paint;

    /**
     * Set to 2 when the bar sweep starts.
     */
    public int mode;

    private final Rect bounds = new Rect();

    public boolean stopped = false;

    /**
     * 150 dp in pixels, or 0 when no application instance exists yet.
     */
    int maxBarWidth = FreeVPNApplication.getInstance() == null ? 0
            : ViewUtils.dpToPx(FreeVPNApplication.getInstance(), 150.0F);

    int minBarWidth = FreeVPNApplication.getInstance() != null
            ? ViewUtils.dpToPx(FreeVPNApplication.getInstance(), 25.0F) : 0;

    /**
     * Fills the whole view behind the moving bar.
     */
    private int primaryColor = ContextCompat.getColor(getContext(), R.color.gen_primary_color);

    // Reveals the children from left to right by growing the clip width
    final void startAnimateByClip(final Animator.AnimatorListener listener) {
        // Same guard as the bar animator: a running reveal is never replaced.
        if (clipAnimator == null || !clipActive) {
            clipAnimator = ValueAnimator.ofFloat(0.0F, viewWidth);
            // The duration is the value of getLoadTimeout() multiplied by 1000 in milliseconds; a
            // value of 5 gives a 5000 ms reveal.
            clipAnimator.setDuration(SplashAdManager.getLoadTimeout() * 1000L);
            clipAnimator.setInterpolator(new LinearInterpolator());
            if (Build.VERSION.SDK_INT < 19) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            clipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    clipWidth = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            clipAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    clipActive = true;
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    clipActive = false;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                    clipActive = false;
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                }

                @Override
                public final void onAnimationRepeat(Animator animation) {}
            });
            clipAnimator.start();
        }
    }

    /** Cancels a running reveal or bar sweep and clears their state. */
    public final void reset() {
        if (clipAnimator != null) {
            clipAnimator.cancel();
        }
        if (barAnimator != null) {
            barAnimator.cancel();
        }
        // The flags and width are cleared here directly as well, so the view returns to drawing
        // its children even when an animator was never started.
        clipActive = false;
        barActive = false;
        clipWidth = 0;
    }

    /**
     * Setting stopped keeps any pending pre-draw listener from starting an animation; only the
     * clip animator is cancelled here, as reset() is what cancels the bar.
     */
    public final void stop() {
        stopped = true;
        if (clipAnimator != null && clipAnimator.isStarted()) {
            clipAnimator.cancel();
        }
        clipActive = false;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (clipActive) {
            // The canvas is saved before clipping and restored afterwards so the clip only affects
            // this child.
            int clipState = canvas.save();

            clipPath.reset();
            // The clip keeps x from 0 to clipWidth, truncated to whole pixels, over the full view
            // height.
            RectF rf = new RectF(0, 0, (int) clipWidth, viewHeight);
            clipPath.addRect(rf, Path.Direction.CW);
            try {
                // Any exception from clipPath is swallowed, in which case the child is drawn
                // without the clip.
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                // ignored
            }

            boolean rv = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(clipState);
            return rv;
        } else if (barActive) {
            // draw the moving highlight bar instead of the children
            paint.setColor(primaryColor);
            // The children are not drawn in this mode; the background and bar are painted on each
            // drawChild call, and true is returned.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            // The bar is centered on barCenter; a center of 690 with width 100 spans 640 to 740.
            RectF bar = new RectF(barCenter - barWidth / 2.0F, 0, barCenter + barWidth / 2.0F, getHeight());
            paint.setColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.btn_intro_bg));
            canvas.drawRect(bar, paint);
            return true;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }
}
