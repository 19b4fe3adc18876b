/*
 * Plays a short reward effect inside a RelativeLayout: a burst of fading, spinning stars and a
 * rising "+point" label. startAnimation cancels any star burst still running, adds one
 * StarBurstView and one RisingTextView as children, registers both in items and starts their
 * ValueAnimators. Each frame, the animator updates the child's state and invalidates it and the
 * given RecyclerView. When an animator ends or is cancelled, the child removes itself from items
 * and posts its own removal from the layout. The setters must be called before startAnimation,
 * because configure reads their values only at that moment.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.FontIconDrawable;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.FontUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UsePointView extends RelativeLayout {

	/**
	 * Runnable posted by AnimatedPointView.release that detaches a finished child; it drops its
	 * references after running, so running it again does nothing, and a null parent or view makes
	 * it a no-op.
	 */
	private static final class ViewRemover implements Runnable {

		private ViewGroup p = null;
		private View v = null;
		private Bitmap b = null;

		public ViewRemover(ViewGroup parent, View view) {
			p = parent;
			v = view;
			b = null;
		}

		@Override
		public final void run() {
			try {
				if (p != null && v != null) {
					p.removeView(v);
				}
			} catch (Exception e) {
			}
			p = null;
			v = null;
			if (b != null) {
				b.recycle();
				b = null;
			}
		}
	}

	interface PointAnimation {
		void start(final RecyclerView view);

		void cancel();
	}

	/**
	 * State for one star in a burst; delay, startAngle and direction are fixed by create, the rest
	 * are rewritten every frame by StarBurstView.onAnimationUpdate.
	 */
	private static final class Particle {
		static final int radius = DensityUtils.dpToPx(125f);

		int delay = 0;
		float startAngle = 0f;
		// 如下变量在动画期间每一帧必须重新计算
		float angle = 0f;
		int offsetX = 0;
		int offsetY = 0;
		int alpha = 255;

		/** 顺时针方向的角度 */
		float direction = 0f;

		/**
		 * Spreads ten stars over a half circle: seq*180/9 is integer math giving 20-degree steps,
		 * so seq 0..9 maps to -90..90 before a jitter of -5..4. Negatives are wrapped, e.g. seq 0
		 * with jitter -3 gives -93, then 267. Delay is 0..499 ms and the start rotation is 0..89
		 * degrees.
		 */
		public static Particle create(int seq) {
			Random r = new Random();
			Particle p = new Particle();
			p.delay = r.nextInt(500);
			p.direction = seq * 180 / 9 - 90;
			p.direction += (r.nextInt(10) - 5);
			if (p.direction < 0) {
				p.direction += 360;
			}
			p.startAngle = r.nextInt(90);
			return p;
		}
	}

	/**
	 * Base for the two effect children; start builds the animator only while none exists, and
	 * release clears every reference so a second call (cancel also fires end) only posts a remover
	 * with a null parent.
	 */
	private static abstract class AnimatedPointView extends View implements Animator.AnimatorListener,
			ValueAnimator.AnimatorUpdateListener, PointAnimation {

		protected Paint paint = new Paint();
		protected UsePointView parent = null;
		protected ValueAnimator animator = null;
		protected RecyclerView recyclerView = null;

		public AnimatedPointView(Context context) {
			super(context);
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			release();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			release();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

		}

		@Override
		public final void cancel() {
			if (animator != null) {
				animator.cancel();
			}
		}

		public final void attach(UsePointView parent) {
			this.parent = parent;
		}

		/**
		 * Removal is posted to the current thread's Handler instead of done inside the animator
		 * callback; the RecyclerView is invalidated so the frame without this effect is redrawn.
		 */
		private void release() {
			new Handler().post(new ViewRemover(parent, this));
			if (animator != null) {
				animator.removeAllListeners();
				animator.removeAllUpdateListeners();
				animator = null;
			}
			if (parent != null) {
				parent.items.remove(this);
			}
			parent = null;
			if (recyclerView != null) {
				recyclerView.invalidate();
			}
			recyclerView = null;
		}

	}

	private static final class StarBurstView extends AnimatedPointView {

		private Particle[] particles = null;
		private int progress = 0;
		private Bitmap starBitmap = null;
		private Matrix matrix = new Matrix();

		public StarBurstView(Context context) {
			super(context);
			// This is StarBurstView's own private release, not the base one: it builds fresh
			// particles and renders the star icon, so it runs once per view at construction.
			release();
		}

		private void release() {
			particles = new Particle[10];
			for (int i = 0; i < particles.length; i++) {
				particles[i] = Particle.create(i);
			}

			try {
				// The star icon is drawn at 55dp into a bitmap once; if that fails, starBitmap
				// stays null and onDraw draws nothing.
				Drawable d = FontUtils.getIconDrawable(R.string.iconfont_ratting_star_02, R.color.fd);
				FontIconDrawable ifd = (FontIconDrawable) d;
				int dimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f,
						ifd.context.getResources().getDisplayMetrics());
				ifd.intrinsicSize = dimen;
				ifd.setBounds(0, 0, dimen, dimen);
				ifd.invalidateSelf();
				ifd.paint.setStyle(Paint.Style.FILL);
				if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
					starBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
				} else {
					starBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				}
				Canvas canvas = new Canvas(starBitmap);
				d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				d.draw(canvas);
			} catch (Exception e) {
				if (starBitmap != null) {
					starBitmap.recycle();
				}
				starBitmap = null;
			}
		}

		@Override
		public final void start(final RecyclerView view) {
			if (animator == null) {
				recyclerView = view;
				// Animated value runs 0 to 1500 linearly over 1500 ms, so progress is elapsed
				// milliseconds, which the particle delays are measured against.
				animator = ValueAnimator.ofInt(0, 1500);
				animator.setDuration(1500);
				animator.setInterpolator(new LinearInterpolator());
				animator.addUpdateListener(this);
				animator.addListener(this);
				animator.start();
			}
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator a) {
			progress = (Integer) a.getAnimatedValue();
			for (Particle particle : particles) {
				// 在延迟时间后才算开始移动，没开始之前都在原点
				if (particle.delay <= progress) {
					// 当前动画经过的时间， s
					float dt = (progress - particle.delay) / 1000f;
					// 星星按方向顺时针或逆时针旋转
					if (particle.direction <= 90f) {
						// Directions up to 90 spin clockwise and the wrapped ones turn the other
						// way, at 90 degrees per second. Example: delay 200, progress 700 gives dt
						// 0.5, so +45 degrees, alpha 127 and a distance of half of radius.
						particle.angle = particle.startAngle + (int) (dt * 90);
					} else {
						particle.angle = particle.startAngle - (int) (dt * 90);
					}
					if (particle.angle >= 360) {
						particle.angle -= 360;
					}
					if (particle.angle < 0) {
						particle.angle += 360;
					}

					// 星星渐渐消失
					particle.alpha = (int) ((1 - dt) * 255);
					if (particle.alpha < 0) {
						particle.alpha = 0;
					}

					// 当前星星位移
					float currentRadius = Particle.radius * dt;
					// 沿象限方向移动
					particle.offsetX = (int) (currentRadius * Math.sin(Math
							.toRadians(particle.direction)));
					// Direction is clockwise from straight up: sin gives the horizontal offset and
					// cos the upward one, which onDraw subtracts from y, so 0 rises and 90 moves
					// right.
					particle.offsetY = (int) (currentRadius * Math.cos(Math
							.toRadians(particle.direction)));
				}
			}
			if (recyclerView != null)
				recyclerView.invalidate();
			this.invalidate();
		}

		@Override
		protected final void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (starBitmap != null) {
				// The bitmap is drawn at half scale, so bw/4 and bh/4 are half the scaled size;
				// this origin centers the scaled star horizontally and on the bottom edge.
				int cx = canvas.getWidth() / 2 - starBitmap.getWidth() / 4;
				int cy = canvas.getHeight() - starBitmap.getHeight() / 4;
				for (Particle particle : particles) {
					// Stars whose alpha is 10 or less are skipped, so each star disappears about
					// 0.96 s after its delay.
					if (particle.alpha > 10) {
						matrix.reset();
						matrix.postScale(0.5f, 0.5f);
						// Order matters: scale first, then rotate about the scaled bitmap's
						// center, then move to the particle's offset.
						matrix.postRotate(particle.angle, starBitmap.getWidth() / 4,
								starBitmap.getHeight() / 4);
						matrix.postTranslate(particle.offsetX + cx, cy - particle.offsetY);
						paint.setAlpha(particle.alpha);
						canvas.drawBitmap(starBitmap, matrix, paint);
					}
				}

			}
		}

	}

	private static final class RisingTextView extends AnimatedPointView {

		private int maxRise = 100;
		private int rise = 0;
		private String text = "text";
		private int textWidth = 0;
		private int textHeight = 0;
		private int alpha = 255;

		public RisingTextView(Context context) {
			super(context);
		}

		/**
		 * Measures the bold text once; the measured height is capped at txtHeightInPX, which sets
		 * how far below the bottom edge the baseline starts.
		 */
		public final void configure(String text, float textSizeInPX, int textColorInt,
				int maxRiseInPX, int txtHeightInPX) {
			this.text = text;
			maxRise = maxRiseInPX;
			paint = new Paint();
			paint.setTextSize(textSizeInPX);
			paint.setColor(textColorInt);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			Rect rect = new Rect();
			paint.getTextBounds(text, 0, text.length(), rect);
			textWidth = rect.width();
			textHeight = rect.height();
			if (textHeight > txtHeightInPX) {
				textHeight = txtHeightInPX;
			}
		}

		@Override
		public final void start(final RecyclerView view) {
			if (animator == null) {
				recyclerView = view;
				// Progress 0..1000 over one second; at 500, rise is maxRise/2 and alpha 127.
				animator = ValueAnimator.ofInt(0, 1000);
				animator.setDuration(1000);
				animator.setInterpolator(new LinearInterpolator());
				animator.addUpdateListener(this);
				animator.addListener(this);
				animator.start();
			}
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator a) {
			int progress = (Integer) a.getAnimatedValue();
			float dt = progress / 1000f;
			rise = (int) (maxRise * dt);
			alpha = (int) ((1 - dt) * 255);
			if (recyclerView != null)
				recyclerView.invalidate();
			this.invalidate();
		}

		@Override
		protected final void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int x = canvas.getWidth() / 2 - textWidth / 2;
			// The baseline starts textHeight below the view's bottom and moves up by rise, so the
			// label slides up into view while fading.
			int y = canvas.getHeight() + textHeight;
			// setAlpha overrides the alpha of the colour given in configure.
			paint.setAlpha(alpha);
			canvas.drawText(text, x, y - rise, paint);
		}

	}

	/**
	 * Effects currently running; each removes itself in release.
	 */
	private List<PointAnimation> items = new ArrayList<PointAnimation>();
	private long point = 0;
	private int textSizeDp = 50;
	private float moveDistanceDp = 125;
	/**
	 * Passed as the cap on the label's measured height.
	 */
	private float bottomDp = 30;

	public UsePointView(Context context) {
		super(context);
	}

	public UsePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UsePointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPoint(long point) {
		this.point = point;
	}

	public void setTextSizeInDP(int textSizeInDP) {
		this.textSizeDp = textSizeInDP;
	}

	public void setMoveDistanceInDP(float moveDistanceInDP) {
		this.moveDistanceDp = moveDistanceInDP;
	}

	public void setBottomInDP(float bottomInDP) {
		this.bottomDp = bottomInDP;
	}

	/**
	 * Takes the RecyclerView that is invalidated on every frame so the effect repaints while it
	 * sits over that list.
	 */
	public final void startAnimation(RecyclerView recyclerView) {
		int size = items.size();
		// 删掉所有正在执行的动画（如果有）.
		for (int i = 0; i < size; i++) {
			// Empties the list from the front; only StarBurstView instances are cancelled here.
			PointAnimation pa = items.remove(0);
			if (pa instanceof StarBurstView) {
				pa.cancel();
			}
		}

		StarBurstView sbv = new StarBurstView(getContext());
		addView(sbv);
		items.add(sbv);
		sbv.attach(this);

		RisingTextView rtv = new RisingTextView(getContext());
		addView(rtv);
		items.add(rtv);
		rtv.attach(this);
		// Label text is "+" plus point, colour from R.color.cb, and rise distance and height cap
		// come from the dp setters, converted to pixels.
		rtv.configure("+" + point, DensityUtils.dpToPx((float) textSizeDp),
				ContextCompat.getColor(getContext(), R.color.cb), DensityUtils
						.dpToPx(moveDistanceDp), DensityUtils.dpToPx(bottomDp));

		for (PointAnimation animation : items) {
			animation.start(recyclerView);
		}
	}

}
