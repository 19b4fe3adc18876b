/*
 * An animated loading spinner: a fixed ring with a colored arc that grows, shrinks and rotates
 * around it. start builds a two-second animator that repeats without end; its listener rewrites
 * arcSweep and arcStartAngle and posts a redraw. onDraw paints the ring and arc only while running
 * is set, and stop clears that flag and cancels the animator. whiteRing, fadeRing and setArcColor
 * return the view so that styling calls can be chained.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.ViewUtils;

import java.lang.ref.WeakReference;

public class VPNLoadingView extends View {

    private Paint ringPaint;
    private RectF arcBounds;
    private Paint arcPaint;
    private int strokeWidth = DisplayUtils.dipToPixels(5.0f);
    private int arcStrokeWidth = DisplayUtils.dipToPixels(5.0f);
    private int arcStartAngle = 0;
    private int arcSweep = 0;
    private ValueAnimator animator;

    private boolean running = false;

    /**
     * Multiplies both the arc sweep and its rotation on each update; 1 leaves the base motion
     * unchanged.
     */
    public int speed = 1;


    public VPNLoadingView(Context context) {
        super(context);

        initPaints();
    }

    public VPNLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public VPNLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xff333333);
        ringPaint.setStrokeWidth(strokeWidth);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(ContextCompat.getColor(getContext(), R.color.gen_primary_color));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(arcStrokeWidth);

        setBackgroundColor(Color.TRANSPARENT);
        try {
            setLayerType(LAYER_TYPE_NONE, null);
        } catch (Exception ignore) {
            // fail silently
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // we need to allow for the stroke width
        arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2,
                getMeasuredWidth() - strokeWidth/2, getMeasuredHeight() - strokeWidth/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Once stopped, only the transparent background is drawn.
        if (!running) return;

        int width = getWidth();
        int height = getHeight();

        // shortestSide is the smaller of width and height, so the ring, with its stroke, fits
        // inside either orientation.
        boolean isTall = width > height;
        int shortestSide = isTall ? height : width;

        canvas.drawCircle(width / 2, height / 2, (shortestSide-strokeWidth)/2, ringPaint);
        canvas.drawArc(arcBounds, arcStartAngle, arcSweep, false, arcPaint);
    }

    public final void start() {
        // Repeated calls while running do nothing. Otherwise the previous animator's listeners are
        // removed before a new animator replaces it.
        if (running) return;

        if (animator != null) {
            animator.removeAllUpdateListeners();
        }

        running = true;
        ViewUtils.enableHardwareLayer(this);

        animator = ValueAnimator.ofFloat(0,1);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateInterpolator(0.5f));
        // The listener holds the view weakly, so the endlessly repeating animator doesn't keep the
        // view alive; once the view is collected, updates are ignored.
        animator.addUpdateListener(new WeakUpdateListener(this));
        animator.start();
    }

    public final void stop() {
        // Clearing running blanks onDraw from the next frame on; the animator's listener is
        // removed only by the next start.
        running = false;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        ViewUtils.disableHardwareLayer(this);
    }

    public final VPNLoadingView whiteRing() {
        ringPaint.setColor(Color.WHITE);
        return this;
    }

    public final VPNLoadingView fadeRing() {
        //0.3
        ringPaint.setAlpha(77);
        return this;
    }

    public final VPNLoadingView setArcColor(int color) {
        arcPaint.setColor(color);
        return this;
    }

    private static final class WeakUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private WeakReference<VPNLoadingView> viewRef;

        WeakUpdateListener(VPNLoadingView view) {
            viewRef = new WeakReference<VPNLoadingView>(view);
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            VPNLoadingView view = viewRef.get();
            if (view == null) return;

            float value = (float) animation.getAnimatedValue();

            final float speedRatio = 0.75f;
            // For the first 75% of a cycle the sweep rises from 10 to 120 degrees (value 0.375
            // gives 110*0.5+10 = 65). In the last 25% it falls back to 10. Either way it is then
            // scaled by speed.
            if (value < speedRatio) {
                // grow the arc
                view.arcSweep = (int)(110 * (value / speedRatio) + 10);
                view.arcSweep = view.arcSweep * view.speed;
            } else {
                // shrink the arc
                view.arcSweep = (int)(110 * ((1-value) / (1-speedRatio)) + 10);
                view.arcSweep = view.arcSweep * view.speed;
            }
            // The start angle turns two full circles per cycle, counterclockwise because it is
            // negative, offset by half the sweep. At speed 1 and value 0.375 it is -(270+32) =
            // -302.
            view.arcStartAngle = -(((int) (value * 720) + view.arcSweep / 2) * view.speed);

            // A single 360 is added when the angle is past -360: value 0.75 gives -(540+60) =
            // -600, which is stored as -240.
            if (view.arcStartAngle < -360) {
                view.arcStartAngle += 360;
            }

            view.postInvalidate();
        }
    }
}
