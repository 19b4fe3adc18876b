/*
 * Converts sizes between dp, sp, pixels and screen-relative units, mostly using display metrics
 * cached once by init. Until init succeeds, the cached-metric getters assume a 720×1280 screen at
 * density 2.0. The 720p and 1280p scale factors are computed on first use and then kept in public
 * static fields, so they reflect whatever metrics existed at that first call.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.cmcm.freevpn.FreeVPNApplication;

/**
 * 尺寸转换等
 */
public final class DisplayUtils {

	private static DisplayMetrics displayMetrics = null;
	private static Resources resources = null;
	public static Float scale720 = null;
	public static Float scale1280 = null;

	/**
	 * 按指定单位转换尺寸
	 * @param unit 尺寸单位
	 * @param value 尺寸值
	 * @param metrics DisplayMetrics 对象
	 * @return 转换后的尺寸
	 */
	@SuppressWarnings("deprecation")
	private static float convertUnit(int unit, float value,
			DisplayMetrics metrics) {
		float result = 0.0f;

		switch (unit) {
		case TypedValue.COMPLEX_UNIT_DIP:
		case TypedValue.COMPLEX_UNIT_SP:
			result = TypedValue.applyDimension(unit, value, metrics);
			break;
		// Treats value as dp on a 720-pixel-wide reference at density 2. For example, a
		// 1080-pixel-wide screen at density 3 gives scale720 = 1080*2/(720*3) = 1.0, so the value
		// then converts as ordinary dp.
		case UNIT_IN_720P:
			if (scale720 == null) {
				scale720 = (float) DisplayUtils.getScreenWidth() * 2
						/ (720 * DisplayUtils.getScreenDensity());
			}
			result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					scale720 * value, metrics);
			break;

		case UNIT_IN_1280P:
			if (scale1280 == null) {
				scale1280 = (float) DisplayUtils.getScreenHeight() * 2
						/ (1280 * DisplayUtils.getScreenDensity());
			}
			result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					scale1280 * value, metrics);
			break;
		// Returns a bare multiplier times value, with no dp conversion. For example, a
		// 1920-pixel-tall screen at density 3 gives 1920*2/(1280*3) = 1.0.
		case UNIT_TIMES_IN_1280P:
			result = getScale1280() * value;
			break;
		case 7:
			// 像素转 sp
			result = value / metrics.scaledDensity;
			break;
		case 6:
			// 像素转 dp
			result = value / metrics.density;
			break;
		default:
			break;
		}

		return result;
	}

	public static final int UNIT_IN_1280P = 8;
	public static final int UNIT_IN_720P = 10;
	public static final int UNIT_TIMES_IN_1280P = 9;

	/**
	 * Uses the given Context's own metrics rather than the cached ones, so it works before init;
	 * the cast truncates toward zero.
	 */
	public static int dpToPx(Context context, float dp) {
		Resources r = context.getResources();
		return (int) convertUnit(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	/**
	 * 将 dp 等单位的尺寸转换为像素大小
	 * @param dip 尺寸值
	 * @return 像素大小
	 */
	public static int dipToPixels (float dip) {
		// Before init, the dp value is returned truncated, as if one dp were one pixel.
		int result = (int) dip;
		if (!isInitialized()) {
			return result;
		}
		result = (int) convertUnit(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);
        return result;
    }

	public static float getDefaultFontSize() {
        float fontsize = 30f;
        if (!isInitialized()) {
			return fontsize;
		}

        // Divides 30 pixels by the density to get dp and truncates the result, e.g. 30/2.0 = 15
        // and 30/3.0 = 10; before init, 30 is returned as is.
        fontsize = (int)convertUnit(6, fontsize, displayMetrics);
        return fontsize;
    }

	/**
	 * 获取基准 1280P 的乘数
	 * @return 1280P 的乘数
	 */
	private static float getScale1280() {
		if (scale1280 == null) {
			scale1280 = (float)DisplayUtils.getScreenHeight() * 2 / (1280 * DisplayUtils.getScreenDensity());		
		}
		return scale1280;
	}

	/**
	 * 获取屏幕的像素宽度
	 * @return 屏幕的像素宽度
	 */
	public static int getScreenWidth() {
		if (!isInitialized()) {
			return 720;
		}
		return displayMetrics.widthPixels;
	}

	/**
	 * 获取屏幕的像素高度
	 * @return 屏幕的像素高度
	 */
	public static int getScreenHeight() {
		if (!isInitialized()) {
			return 1280;
		}
		return displayMetrics.heightPixels;
	}

	/** Pixel size of a country flag icon (32dp). */
	public static float getFlagSize() {
		return 32f * getScreenDensity();
	}

	/**
	 * 获取屏幕的密度
	 * @return 屏幕的密度
	 */
	public static float getScreenDensity() {
		if (!isInitialized()) {
			return 2.0f;
		}
		return displayMetrics.density;
	}

	/**
	 * 得到屏幕的的高度，单位为像素
	 *
	 * @return 屏幕的的高度，单位为像素
	 */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 得到屏幕的的宽度，单位为像素
	 *
	 * @return 屏幕的的宽度，单位为像素
	 */
	public static int getDisplayWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {

		// Looks up the platform's own dimension resource by name; when no identifier is found, the
		// height is 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;

		return height;
	}

	/**
	 * 是否初始化
	 * @return 是否初始化
	 */
	private static boolean isInitialized() {
		return displayMetrics != null;
	}

	/**
	 * 初始化
	 * @return 是否成功
	 */
	public static synchronized boolean init(Context context) {
		// Once metrics are cached, later calls return true without reading the given Context, so
		// the metrics from the first successful Context are kept.
		if (displayMetrics != null) {
			return true;
		}
		if (context == null) {
			return false;
		}
		resources = context.getResources();
		if (resources == null) {
			return false;
		}
		displayMetrics = resources.getDisplayMetrics();
		if (displayMetrics == null) {
			return false;
		}
		return true;
	}

	/**
	 * 获取屏幕底部Navigation Bar高度
	 * @return 高底部Navigation Bar高度
	 */
	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		if (context == null) {
			return result;
		}
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0) {
			result = res.getDimensionPixelSize(id);
		}
		return result;
	}

	public static float getDimenAsDp(int id) {
		float screenDensity = getScreenDensity();
		// Divides the resource's pixel size by the cached density, e.g. 48 pixels at density 3
		// gives 16 dp; before init, a density of 2.0 is used.
		float dimen = FreeVPNApplication.getInstance().getResources().getDimension(id);
		return dimen / screenDensity;
	}
}
