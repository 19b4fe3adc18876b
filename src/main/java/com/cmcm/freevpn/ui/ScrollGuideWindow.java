/*
 * Shows a full-screen overlay that ignores touches and displays the scroll_down_button guide. show
 * slides the button up from 60 dp below its rest position over 200 ms. It also posts a HideTask
 * that, 2 seconds later, slides the button back down and then calls hideWindow. hideWindow removes
 * the window and any pending HideTask.
 */
package com.cmcm.freevpn.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.ViewUtils;

public final class ScrollGuideWindow extends FloatingWindowBase {
	View scrollDownButton;
	private Context guideContext;
	private HideTask hideTask;
	private Handler handler;

	public ScrollGuideWindow(Context context) {
		super(context);
		this.guideContext = context;
		// The no-argument Handler binds to the constructing thread's Looper, so HideTask runs on
		// that thread.
		this.handler = new Handler();
		try {
			this.contentView = LayoutInflater.from(this.guideContext).inflate(
					R.layout.gp_guide_window_layout, null);
		} catch (Throwable t) {
			this.contentView = null;
			return;
		}

		this.scrollDownButton = this.contentView
				.findViewById(R.id.scroll_down_button);
	}

	/**
	 * Cancels the pending HideTask so it does not animate a window that is already hidden.
	 */
	public final void hideWindow() {
		super.hide();
		if (hideTask != null) {
			this.handler.removeCallbacks(hideTask);
		}
	}

	@Override
	public final void show() {
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The window cannot take focus or touches, so input goes to whatever is underneath.
		// RGBA_8888 keeps the layout's transparent areas see-through.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.format = PixelFormat.RGBA_8888;

		hideTask = new HideTask();
		hideTask.window = this;
		this.handler.postDelayed(hideTask, 2000);

		if (scrollDownButton != null) {
			final float f = ViewUtils.dpToPx(this.guideContext, 60.0f);
			scrollDownButton.setTranslationY(f);
			// The animated value runs from 1.0 to 0.0 and is multiplied by f. At value 0.5 the
			// button sits f/2 pixels below rest, and at 0.0 it is at rest.
			ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
			va.setDuration(200);
			va.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public final void onAnimationUpdate(ValueAnimator animation) {
					scrollDownButton.setTranslationY((Float) animation
							.getAnimatedValue() * f);
				}
			});
			va.addListener(new Animator.AnimatorListener() {

				@Override
				public final void onAnimationStart(Animator animation) {

				}

				@Override
				public final void onAnimationEnd(Animator animation) {
					// Resetting on both end and cancel leaves the button at rest even if the
					// animation is cut short.
					scrollDownButton.setTranslationY(0);
				}

				@Override
				public final void onAnimationCancel(Animator animation) {
					scrollDownButton.setTranslationY(0);
				}

				@Override
				public final void onAnimationRepeat(Animator animation) {
				}
			});
			va.start();
		}
		super.show();
	}

	// Slides the scroll button out and then hides the window.
	private static final class HideTask implements Runnable {
		public ScrollGuideWindow window;

		private HideTask() {
		}

		@Override
		public final void run() {
			// Does nothing if the window is gone, no longer showing or has no button; in that case
			// hideWindow is not called either.
			if (this.window == null || !this.window.isShowing()
					|| this.window.scrollDownButton == null) {
				return;
			}
			final float f = ViewUtils.dpToPx(this.window.guideContext, 60.0f);
			this.window.scrollDownButton.setTranslationY(0);
			// The reverse of the show animation: the value runs from 0.0 to 1.0, moving the button
			// f pixels down. The window is hidden when the animation ends or is cancelled.
			ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
			va.setDuration(200);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public final void onAnimationUpdate(ValueAnimator animation) {
					if (window.scrollDownButton != null) {
						window.scrollDownButton.setTranslationY((Float) animation
								.getAnimatedValue()
								* f);
					}
				}
			});
			va.addListener(new Animator.AnimatorListener() {

				@Override
				public final void onAnimationStart(Animator animation) {
				}

				@Override
				public final void onAnimationEnd(Animator animation) {
					window.hideWindow();
				}

				@Override
				public final void onAnimationCancel(Animator animation) {
					window.hideWindow();
				}

				@Override
				public final void onAnimationRepeat(Animator animation) {
				}
			});
			va.start();
		}
	}
}
