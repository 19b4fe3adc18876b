/*
 * Static view helpers: screen and content size, dp-to-px conversion, link recolouring, forcing a
 * view's size, growing a child's touch target, choosing a layer type by OS version and view size,
 * and picking an overlay window type. They hold no shared state, and several swallow exceptions so
 * that a view which rejects a change is simply left as it was.
 */
package com.cmcm.freevpn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.ui.view.BubbleSpreadView;
import com.cmcm.freevpn.ui.view.ExpandedTouchDelegate;
import com.cmcm.freevpn.ui.view.WaveCircleView;

public class ViewUtils {

	private static final String TAG = ViewUtils.class.getSimpleName();

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Reads the status_bar_height id from the platform's internal R$dimen class by reflection; any
	 * failure is printed and -1 is returned.
	 */
	private static int getStatusBarHeight(Context context) {
		int statusBarHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object)
					.toString());

			statusBarHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static int getContentHeight(Context context) {
		return getScreenHeight(context) - getStatusBarHeight(context);
	}

	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results, e.g. 5dp at density 1.5 is
		// 7.5+0.5, giving 8.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Creates a new span, with the same text, but without underline for links.
	 */
	public static void recolorLinks(TextView textView, int color) {
		if (textView != null) {
			CharSequence span = textView.getText();
			if (span instanceof Spannable) {
				int end = span.length();
				Spannable spanTextEx = (Spannable) textView.getText();
				URLSpan[] urlSpans = spanTextEx.getSpans(0, end, URLSpan.class);

				// The copy drops every span, not only links, then puts back each URL as a
				// no-underline span plus a colour span over the same range; text that is not
				// Spannable is left untouched.
				SpannableStringBuilder style = new SpannableStringBuilder(span);
				style.clearSpans();// should clear old spans
				for (URLSpan urlSpan : urlSpans) {
					URLSpanNoUnderline myURLSpan = new URLSpanNoUnderline(urlSpan.getURL());
					style.setSpan(myURLSpan, spanTextEx.getSpanStart(urlSpan),
							spanTextEx.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(color),
							spanTextEx.getSpanStart(urlSpan), spanTextEx.getSpanEnd(urlSpan),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				textView.setText(style);
			}
		}
	}

	@SuppressLint("ParcelCreator")
	private static class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * 设置view宽高 单位 px
	 */
	public static void setSizePx(View view, float width, float height) {
		applySize(view, width, height, 1);
	}

	/**
	 * 设置view宽高 单位 dp
	 */
	public static void setSizeDp(View view, float width, float height) {
		applySize(view, width, height, 0);
	}

	/**
	 * @param unit 0 表示dp, 1表示px
	 */
	private static void applySize(View view, float width, float height, int unit) {
		RelativeLayout.LayoutParams lp = null;
		try {
			// Params that are not RelativeLayout.LayoutParams make the cast throw, leaving lp
			// null, so new RelativeLayout params replace them.
			lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		} catch (Exception e) {
		}
		int w = unit == 0 ? ViewUtils.dpToPx(view.getContext(), width) : (int) width;
		int h = unit == 0 ? ViewUtils.dpToPx(view.getContext(), height) : (int) height;
		if (lp == null) {
			lp = new RelativeLayout.LayoutParams(w, h);
		}
		lp.width = w;
		lp.height = h;
		try {
			view.setLayoutParams(lp);
		} catch (Exception e) {
		}
	}

	public static void expandTouchArea(final View parent, final View target, final int dx,
			final int dy) {
		if (parent != null) {
			// Posted so the target's hit rect is read after layout; Rect.inset moves edges inward,
			// so positive dx/dy shrink the area and negative values enlarge it. The new delegate
			// replaces any delegate the parent already had.
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect bounds = new Rect();
					target.getHitRect(bounds);

					bounds.inset(DensityUtils.dpToPx((float) dx), DensityUtils.dpToPx((float) dy));
					ExpandedTouchDelegate newTouchDelegate = new ExpandedTouchDelegate(bounds,
							target);
					parent.setTouchDelegate(newTouchDelegate);
				}
			});
		}
	}

	private static boolean isFullScreen(View v) {
		if (v == null) {
			return false;
		}

		int sh = getScreenHeight(v.getContext());
		int sw = getScreenWidth(v.getContext());
		// Counts as full screen if either dimension reaches the display size.
		return v.getHeight() >= sh || v.getWidth() >= sw;
	}

	private static void updateLayerType(View v, boolean needHardwareLayer) {
		int type = View.LAYER_TYPE_HARDWARE;
		if (needHardwareLayer) {
			// On Lollipop and Lollipop MR1, a full-screen view, a WaveCircleView or a
			// BubbleSpreadView gets no layer; the break below keeps the hardware layer for every
			// other view. On other versions only full-screen views lose it.
			switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.LOLLIPOP:
			case Build.VERSION_CODES.LOLLIPOP_MR1:
				if (!isFullScreen(v)) {
					if (!(v != null
							&& (v instanceof WaveCircleView || v instanceof BubbleSpreadView))) {
						break;
					}
				}
				type = View.LAYER_TYPE_NONE;
				break;
			default:
				if (isFullScreen(v)) {
					type = View.LAYER_TYPE_NONE;
				}
				break;
			}
		} else {
			type = View.LAYER_TYPE_NONE;
		}
		// A null view gets nothing, and a rejected layer change is ignored.
		if (v != null) {
			try {
				v.setLayerType(type, null);
			} catch (Exception e) {
			}
		}
	}

	public static void enableHardwareLayer(View v) {
		updateLayerType(v, true);
	}

	public static void disableHardwareLayer(View v) {
		updateLayerType(v, false);
	}

	/** A negative type lets the view drop its hardware layer the way disableHardwareLayer does. */
	public static void setLayerType(View v, int type) {
		if (type < 0) {
			disableHardwareLayer(v);
		} else if (v != null) {
			// Non-negative types go straight to the view without the version or size checks.
			v.setLayerType(type, null);
		}
	}

	/** The window type an overlay may use on this Android version. */
	public static int getOverlayWindowType() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		// Below Android O the choice depends on SystemCheck.isSupported: toast type when it
		// returns true, phone type otherwise.
		return SystemCheck.isSupported() ? android.view.WindowManager.LayoutParams.TYPE_TOAST
				: android.view.WindowManager.LayoutParams.TYPE_PHONE;
	}

	public static void showAndBringToFront(View v) {
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			v.bringToFront();
		}
	}

}
