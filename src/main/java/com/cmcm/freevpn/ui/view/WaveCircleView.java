/*
 * Draws three expanding, fading circles around the view's centre as a repeating pulse. initWaves()
 * builds the rings from one shared drawable with staggered delays. start() rebuilds them and runs
 * an endless ValueAnimator whose update listener sets every ring's elapsed time and invalidates
 * the view. onDraw() turns each ring's elapsed time into a scale and an alpha. stop() marks the
 * rings finished, cancels the animator and redraws so that no ring is shown.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.ArrayList;

public class WaveCircleView extends RelativeLayout {
    long shortDuration = 2800;
    long longDuration = 3200;
    /**
     * Length of one pulse cycle in milliseconds. It is used both as the animator's duration and as
     * the modulus for each ring's elapsed time.
     */
    long duration = shortDuration;


    ValueAnimator animator;
    private int centerX;
    private int centerY;
    ArrayList<WaveRing> waves = new ArrayList<>();
    @SuppressWarnings("FieldCanBeLocal")
    Drawable bubbleDrawable;
    private int startBubbleRadius;

    public WaveCircleView(Context context) {
        super(context);
        initWaves();
    }

    public WaveCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWaves();
    }

    @SuppressWarnings("unused")
    public WaveCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWaves();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Takes effect only the next time initWaves() runs, which after construction happens in
     * start(); the constructors build the rings before any radius can be set.
     */
    public void setStartBubbleRadius(int radius) {
        startBubbleRadius = radius;
    }

    private void initWaves() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransitionGroup(true);
        }
        // A layout skips onDraw unless told it draws.
        setWillNotDraw(false);
        boolean isSmallScreen = false;
        try {
            isSmallScreen = ScreenSizeHelper.isSmallScreen();
        } catch (Exception e) {
            // ignore
        }
        final Context context = getContext();
        // Base radius in pixels: the normal size, the alternative size on small screens, or the
        // start radius when it is positive. If the screen check throws, the normal size is used.
        int radius = ViewUtils.dpToPx(context, BubbleSpreadView.normalRadius);
        if (isSmallScreen) {
            radius = ViewUtils.dpToPx(context, BubbleSpreadView.normalRadiusAlt);
        }

        if (startBubbleRadius > 0) {
            radius = startBubbleRadius;
        }
        // All rings share this one drawable, so onDraw must set its alpha and bounds just before
        // each ring draws.
        bubbleDrawable = context.getResources().getDrawable(R.drawable.heart_beat_circle);

        // three rings sharing one drawable, started 400 ms apart
        waves.clear();
        {
            final WaveRing wave = new WaveRing();
            wave.drawable = bubbleDrawable;
            wave.duration = 1000;
            wave.delay = 0;
            wave.radius = radius;
            wave.startScale = 1;
            wave.endScale = 1.5f;
            wave.startAlpha = 0.2f;
            wave.endAlpha = 0.0f;
            // These bounds centre the drawable on the origin; onDraw replaces them with bounds
            // centred on the view.
            wave.drawable.setBounds(-wave.radius, -wave.radius, wave.radius, wave.radius);
            waves.add(wave);
        }
        {
            final WaveRing wave = new WaveRing();
            wave.drawable = bubbleDrawable;
            wave.duration = 1000;
            wave.delay = 400;
            wave.radius = radius;
            wave.startScale = 1;
            wave.endScale = 1.5f;
            wave.startAlpha = 0.2f;
            wave.endAlpha = 0.0f;
            wave.drawable.setBounds(-wave.radius, -wave.radius, wave.radius, wave.radius);
            waves.add(wave);
        }
        {
            final WaveRing wave = new WaveRing();
            wave.drawable = bubbleDrawable;
            wave.duration = 1000;
            wave.delay = 800;
            wave.radius = radius;
            wave.startScale = 1;
            wave.endScale = 1.5f;
            wave.startAlpha = 0.2f;
            wave.endAlpha = 0.0f;
            wave.drawable.setBounds(-wave.radius, -wave.radius, wave.radius, wave.radius);
            waves.add(wave);
        }
    }

    private static final class WaveRing {
        public Drawable drawable;
        public long elapsed = 0;
        public long duration;
        public long delay;
        public int radius;
        public float startScale;
        public float endScale;
        public float startAlpha;
        public float endAlpha;
        public boolean finished = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        for (final WaveRing wave : waves) {
            if (wave.finished) {
                continue;
            }

            // A ring draws only while elapsed minus its delay lies between 0 and 1000 ms. At
            // elapsed 1100, the first ring is done. The second is at 700 ms, giving percent 0.7,
            // scale 1.35 and alpha 0.2 - 0.2 * 0.7 = 0.06, set as 15 of 255. The third is at 300
            // ms. From 1800 ms to the end of the 2800 ms cycle, no ring draws.
            final long elapsed = wave.elapsed - wave.delay;
            if (elapsed < 0 || elapsed > wave.duration) {
                continue;
            }
            final float percent = Math.min(elapsed, wave.duration) * 1.0f / wave.duration;

            final float scale = wave.startScale + (wave.endScale - wave.startScale) * percent;
            final int radius = (int) (scale * wave.radius);

            final float alpha = wave.startAlpha + (wave.endAlpha - wave.startAlpha) * percent;
            wave.drawable.setAlpha((int) (alpha*255));

            canvas.save();
            // The clip matches the ring's bounds, so the drawable cannot paint outside its square.
            canvas.clipRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            wave.drawable.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

            wave.drawable.draw(canvas);
            canvas.restore();
        }
    }

    public final void stop() {
        // onDraw skips finished rings, so the invalidate() below clears the pulse while the list
        // itself is kept.
        if (waves != null) {
            for (final WaveRing wave : waves) {
                wave.finished = true;
            }
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        ViewUtils.disableHardwareLayer(this);
        invalidate();
    }

    public final void start() {
        // Rebuilding here picks up a radius set through setStartBubbleRadius after construction.
        initWaves();
        // The earlier animator is cancelled and stripped of its listeners so it cannot keep
        // writing elapsed times into the new rings.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
        // The update listener reads the play time, not the animated value, so each ring's timing
        // depends on duration alone.
        animator = ValueAnimator.ofFloat(0, 1900);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public final void onAnimationUpdate(final ValueAnimator animation) {
                for (final WaveRing wave : waves) {
                    // Every ring gets the same elapsed time, and their delays in onDraw stagger
                    // them. The play time is taken modulo duration so it stays within one cycle.
                    wave.elapsed = animation.getCurrentPlayTime() % duration;
                }
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override public final void onAnimationStart(final Animator animation) {

            }

            @Override public final void onAnimationEnd(final Animator animation) {

            }

            @Override public final void onAnimationCancel(final Animator animation) {

            }

            @Override public final void onAnimationRepeat(final Animator animation) {

            }
        });
        // Clears any finished flag so that onDraw draws every ring again.
        if (waves != null) {
            for (final WaveRing wave : waves) {
                wave.finished = false;
            }
        }

        // The hardware layer stays on while the pulse runs and is removed again in stop().
        ViewUtils.enableHardwareLayer(this);

        animator.start();
    }
}
