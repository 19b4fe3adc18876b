/*
 * All three constructors funnel into the three-argument one, which loads the icon typeface from
 * assets on top of TypefacedTextView's setup.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.cmcm.freevpn.util.FontUtils;

/**
 * A TypefacedTextView that draws its text (one iconfont_* glyph) in the app's icon font,
 * assets/CMVPN_Iconfont.ttf.
 */
public class IconFontTextView extends TypefacedTextView {

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = FontUtils.getTypefaceFromAssets(context, "CMVPN_Iconfont.ttf");
        // If the font cannot be loaded the view keeps its current typeface rather than failing.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /** Turns the glyph about its centre, e.g. the speed-test needle. */
    public void setIconDegrees(float degrees) {
        setRotation(degrees);
    }

    public void setBackgroundColorResource(int colorRes) {
        // Takes a colour resource id and resolves it with ContextCompat, so pass an R.color id,
        // not an ARGB value.
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
