/*
 * Clips its children to a circle that grows from a point or shrinks to it, revealing or concealing
 * the whole layout. reveal() picks the centre and a radius large enough to cover the screen. A
 * ValueAnimator then writes the current radius each frame and invalidates. drawChild clips every
 * child to that circle while revealing is true. The animator listener clears revealing at the end
 * or on cancel, and hides the view after a conceal.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.cmcm.freevpn.util.ActivityUtil;

/**
 * Description: 由中心点往四周扩散展开的动画
 */

public class RevealFrameLayout extends FrameLayout {
    private float radius;
    public ValueAnimator animator;
    /**
     * True from the animator's start until it ends or is cancelled. It blocks reveal() from
     * restarting and turns clipping on in drawChild.
     */
    public boolean revealing;
    private float centerX;
    private float centerY;

    private Path clipPath = new Path();
    private final Rect bounds = new Rect();

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void reveal(int x, int y, final boolean expand) {
        // A call while a reveal is running is ignored; a finished animator does not block a new
        // one.
        if (this.animator == null || !this.revealing) {
            int offset;
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Screen diagonal, so a circle centred anywhere on screen covers all of it. Example:
            // 1080x1920 gives about 2203 pixels.
            this.radius = (float) Math.sqrt((double) ((height * height) + (width * width)));
            // A negative coordinate selects a default centre 100 pixels in from the right edge and
            // 100 pixels down.
            if (x < 0 || y < 0) {
                offset = 100;
                this.centerX = (float) (ActivityUtil.getScreenWidth(getContext()) - offset);
                this.centerY = 100.0f;
            } else {
                this.centerX = (float) x;
                this.centerY = (float) y;
            }
            if (expand) {
                this.animator = ValueAnimator.ofFloat(new float[]{0.0f, this.radius});
                // onAnimationStart turns clipping on before the first update arrives. Starting at
                // 0 makes the circle empty during that gap rather than full-screen.
                this.radius = 0.0f;
            } else {
                this.animator = ValueAnimator.ofFloat(new float[]{this.radius, 0.0f});
            }
            this.animator.setDuration(200);
            this.animator.setInterpolator(new DecelerateInterpolator());
            // Below API 19 the layout draws into a software layer (type 1); otherwise it uses a
            // hardware layer (type 2).
            if (Build.VERSION.SDK_INT < 19) {
                RevealFrameLayout.this.setLayerType(1, null);
            } else {
                RevealFrameLayout.this.setLayerType(2, null);
            }
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    RevealFrameLayout.this.radius = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    RevealFrameLayout.this.invalidate();
                }
            });
            this.animator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                    RevealFrameLayout.this.revealing = true;
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    RevealFrameLayout.this.revealing = false;
                    // Only a conceal hides the view afterwards. An expand leaves it visible and,
                    // with revealing false, drawn without clipping.
                    if (!expand) {
                        RevealFrameLayout.this.setVisibility(View.GONE);
                    }
                }

                @Override
                public final void onAnimationCancel(Animator animator) {
                    // Cancel gets the same handling as end, so revealing never stays true and a
                    // cancelled conceal still hides the view.
                    RevealFrameLayout.this.revealing = false;
                    if (!expand) {
                        RevealFrameLayout.this.setVisibility(View.GONE);
                    }
                }
            });
            this.animator.start();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View view, long j) {
        boolean drawChild;
        if (this.revealing) {
            // Saving the canvas keeps the clip on this child only; it is undone before the next
            // child draws.
            int save = canvas.save();
            this.clipPath.reset();
            this.clipPath.addCircle(this.centerX, this.centerY, this.radius, Path.Direction.CW);
            try {
                // If clipping fails the error is swallowed, and the child is drawn without the
                // circle.
                canvas.clipPath(this.clipPath);
            } catch (Exception ignored) {
            }
            drawChild = super.drawChild(canvas, view, j);
            canvas.restoreToCount(save);
        } else {
            drawChild = super.drawChild(canvas, view, j);
        }
        return drawChild;
    }
}
