/*
 * Builds Typeface objects from asset font files, caching each by file name, and from system font
 * family names. It also turns a string resource into an icon drawable drawn in the bundled icon
 * font with a given color. Asset lookups fall back to Typeface.DEFAULT when loading yields no
 * typeface.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ui.FontIconDrawable;

import java.util.Hashtable;

/**
 * 字体管理类
 */
public final class FontUtils {

	/**缓存的字体*/
	@SuppressWarnings("rawtypes")
    private static Hashtable typefaceCache = new Hashtable();

    /**
     * 从字体Asset文件中创建字体对象
     * @return 创建的字体对象
     */
    public static Typeface getTypefaceFromAssets(Context context, String ttf) {
        Typeface typeface = null;
        if (typefaceCache != null) {
            typeface = (Typeface) typefaceCache.get(ttf);
            if (typeface == null) {
                try {
                    String fontPath = "fonts/" + ttf;
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                } catch (Exception e) {
                    // An exception here returns null directly, skipping the DEFAULT fallback
                    // below; nothing is cached, so the next call tries again.
                    return typeface;
                }

                if (typeface != null) {
                    typefaceCache.put(ttf, typeface);
                }
            }
        }
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

	/**
	 * 创建系统字体
	 * @param family 字体的Family
	 * @param style 字体的Style
	 * @return 创建的字体对象
	 */
	public static Typeface getSystemTypeface(int family, int style) {
		Typeface result = null;
		// Below API 16, the result is null rather than a default typeface.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return result;
		}
		String familyString;
		// Family codes 0 to 4 map to sans-serif variants, with 1 and 3 both giving
		// sans-serif-light. Any other code passes the name fallback to Typeface.create.
		switch (family) {
		case 0:
			familyString = "sans-serif";
			break;
		case 1:
			familyString = "sans-serif-light";
			break;
		case 2:
			familyString = "sans-serif-condensed";
			break;
		case 3:
			familyString = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "sans-serif-light"
					: "sans-serif-light";
			break;
		case 4:
			familyString = "sans-serif-medium";
			break;
		default:
			familyString = "fallback";
		}
		result = Typeface.create(familyString, style);
		return result;
	}

	public static Drawable getIconDrawable(int createId, int resColorId) {
		//字体
		final Context appContext = FreeVPNApplication.getInstance();
		// Loads the icon font through the same cache, so repeated icons reuse one Typeface.
		final Typeface typeFace = FontUtils.getTypefaceFromAssets(appContext, "CMVPN_Iconfont.ttf");
		//图标字符
		String fontContent = appContext.getResources().getString(createId);
		//图标
		FontIconDrawable drawable = new FontIconDrawable(appContext, fontContent, typeFace);
		//字体颜色
		drawable.paint.setColor(drawable.context.getResources().getColor(resColorId));
		drawable.invalidateSelf();

		return drawable;
	}

}
