/*
 * Extends TextView to pick its typeface, size and capitalisation from styled attributes at
 * construction, and makes it Checkable so its checked flag adds the checked drawable state. Fonts
 * are tried in a fixed order. A named asset font is used if the attribute gives one; on API 16+ a
 * system typeface chosen by weight and bold flag comes next; older versions get fake bold on the
 * paint. Exceptions while loading fonts or reading the size attributes are swallowed, leaving the
 * TextView defaults.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.TextView;

import com.cmcm.freevpn.Styleables;
import com.cmcm.freevpn.util.AllCapsTransformation;
import com.cmcm.freevpn.util.FontUtils;

import java.util.Locale;

public class TypefacedTextView extends TextView implements Checkable {

    /**
     * Always null here, so a missing font-name attribute leads to the system-typeface or fake-bold
     * branches.
     */
    private static final String defaultFontFamily;
    private String fontName;
    private int fontWeight;
    private boolean fakeBold;
    private float customTextSize;
    private boolean singleLine;
    private int maxLines;
    private boolean checked;
    private OnLayoutListener layoutListener = null;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    static {
        defaultFontFamily = null;
    }

    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontWeight = 4;
        customTextSize = 0;
        // Values are read by index into the Styleables array: 5 font name, 3 weight (default 4), 4
        // fake bold, 0 all caps, 1 custom size, 2 language list.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.TypefacedTextView, defStyle, 0);
        fontName = a.getString(5);
        if (TextUtils.isEmpty(fontName)) {
            fontName = defaultFontFamily;
        }

        fontWeight = a.getInt(3, 4);
        fakeBold = a.getBoolean(4, false);

        boolean isEnglish = false;
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            isEnglish = Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
        }
        // All caps applies only when requested and the configuration locale's language is English;
        // other languages keep their case.
        boolean allCaps = a.getBoolean(0, false) && isEnglish;
        if (allCaps) {
            setTransformationMethod(new AllCapsTransformation(context));
        }

        try {
            customTextSize = a.getDimension(1, 0);
            String customSizeLanguageIds = a.getString(2);

            // The custom size applies only when it is positive and the default locale's language
            // code occurs in the language string. The test is a substring match, so a list "en,ja"
            // matches both "en" and "ja". The size is in pixels, as getDimension returns it.
            if (!TextUtils.isEmpty(customSizeLanguageIds) && customTextSize > 0 && Locale.getDefault() != null) {
                String lang = Locale.getDefault().getLanguage();
                if (!TextUtils.isEmpty(lang) && customSizeLanguageIds.contains(lang)) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, customTextSize);
                }
            }
        } catch (Exception ignore) {
        }

        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = FontUtils.getTypefaceFromAssets(getContext(), fontName);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception ignore) {
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            try {
                // fakeBold changes only the second argument passed to FontUtils.getSystemTypeface;
                // the weight goes through unchanged.
                setTypeface(!fakeBold ? FontUtils.getSystemTypeface(fontWeight, 0) : FontUtils.getSystemTypeface(fontWeight, 1));
            } catch (Exception ignore) {
            }

        } else {
            // Before API 16 the weight has no effect; only fakeBold matters, through the paint's
            // synthetic bold.
            TextPaint paint = getPaint();
            paint.setFakeBoldText(fakeBold);
        }
        // The TypedArray can't be read once recycled, so this must stay after every attribute
        // read.
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public interface OnLayoutListener {
    }

    public void setOnLayoutListener(OnLayoutListener l) {
        layoutListener = l;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // refreshDrawableState leads to onCreateDrawableState below, so a background with a
        // checked selector updates.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged into the array without running
        // past its end.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // getMaxLinesInternal returns the last value passed to setMaxLines on this view.
        this.maxLines = maxlines;
    }

    public int getMaxLinesInternal() {
        return this.maxLines;
    }
}
