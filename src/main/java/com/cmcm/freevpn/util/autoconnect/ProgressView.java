/*
 * Draws one bar in the intro background colour, whose centre and width are set from outside, and
 * animates it as an endless progress sweep. start builds a looping 0 to 100 animator whose
 * ProgressBarWidthListener writes centerX and barWidth and then invalidates, and onDraw paints the
 * bar from those fields. stopAnimation cancels and drops the animator, so a later start builds a
 * fresh one.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.DisplayUtils;

public class ProgressView extends View {
	/**
	 * The color of introduction background
	 */
	static final int introBgColor = ContextCompat.getColor(FreeVPNApplication
			.getInstance(), R.color.btn_intro_bg);
	/**
	 * The paint of drawing bar
	 */
	static final int PAINT_COLOR = introBgColor;
	int progress = 0;
	int initialProgress = 0;
	Paint paint = null;
	float centerX;
	float barWidth = 0;
	private RectF barRect = new RectF();
	/**
	 * Widest bar size in pixels, used as the starting barWidth and as the off-screen margin on
	 * each side of the sweep.
	 */
	int fullWidth = DisplayUtils.dipToPixels(150.0F);
	int minWidth = DisplayUtils.dipToPixels(25.0F);
	ValueAnimator animator;

	public ProgressView(Context context) {
		super(context);
		initPaint();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		barWidth = fullWidth;

		paint = new Paint();
		paint.setColor(introBgColor);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The rect's top is never set and stays 0, so the bar fills the view's full height.
		barRect.left = centerX - barWidth / 2;
		barRect.right = centerX + barWidth / 2;
		barRect.bottom = getHeight();
		canvas.drawRect(barRect, paint);
	}

	/** Sweeps the bar across the view every 2 s until stopAnimation. */
	public final void start() {
		// Calling start again while an animator exists does nothing.
		if (animator == null) {
			animator = ValueAnimator.ofInt(0, 100);
			animator.setDuration(2000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setInterpolator(new android.view.animation.LinearInterpolator());
			animator.addUpdateListener(new ProgressBarWidthListener(this));
			animator.start();
		}
	}

	public final void stopAnimation() {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
		animator = null;
	}
}
