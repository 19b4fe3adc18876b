/*
 * Shrinks its text at draw time, one pixel of text size per step, until the measured text fits the
 * width inside the padding or falls below a minimum size. Any text change restores the size the
 * view was created with and re-arms the fit, so each new string is fitted from that original size.
 * sized records that the last fit had to shrink; adjustPending allows one extra 1 dp shrink per
 * text change.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.cmcm.freevpn.Styleables;
import com.cmcm.freevpn.ui.TypefacedTextView;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.ViewUtils;

public class AutoFitTextView extends TypefacedTextView {

    private boolean sized;
    private float minTextSize;
    private float originalTextSize;
    private boolean minSizeSet;
    private boolean adjustPending;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.sized = false;
        this.originalTextSize = -1f;
        this.minSizeSet = false;
        this.adjustPending = true;
        this.originalTextSize = getTextSize();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.Styleable.AutoFitTextView,
                0, 0);
        try {
            // Attribute index 0 of the styleable, defaulting to 9 dp in pixels; minSizeSet becomes
            // true whether or not the attribute was given.
            this.minTextSize = a.getDimension(0, ViewUtils.dpToPx(context, 9.0F));
            minSizeSet = true;
        } finally {
            a.recycle();
        }
    }

    public void setMinTextSize(float minTextSize) {
        // Takes dp, not pixels, and ignores zero or negative values.
        if (minTextSize <= 0) {
            return;
        }

        this.minTextSize = ViewUtils.dpToPx(getContext(), minTextSize);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        sized = false;
        adjustPending = true;
        // Until the constructor stores originalTextSize it is 0 or -1, so text set during
        // construction skips this reset.
        if (originalTextSize > 0f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // sized is only set once the loop has to shrink, so text that already fits is measured
        // again on every draw.
        if (!sized) {
            String str = getText().toString();
            int viewWidth = getWidth();

            if (viewWidth > 0) {
                Paint paint = new Paint();
                paint.set(this.getPaint());
                viewWidth = viewWidth - getPaddingLeft() - getPaddingRight();

                float[] widths = new float[str.length()];
                Rect bounds = new Rect();
                paint.getTextBounds(str, 0, str.length(), bounds);
                int textWidth = bounds.width();
                float textSize = this.getTextSize();
                float newSize = textSize;

                // shrink the text one step at a time until it fits or reaches the minimum size
                while (textWidth >= viewWidth) {
                    sized = true;
                    // The check comes before the decrement, so the result can end up to 1 px below
                    // minTextSize; e.g. with minimum 27 and size 27.5 it stops at 26.5.
                    if (newSize < minTextSize) {
                        break;
                    }

                    newSize -= 1.0F;
                    paint.setTextSize(newSize);
                    int count = paint.getTextWidths(str, widths);
                    textWidth = 0;

                    for (int i = 0; i < count; ++i) {
                        if (i < widths.length) {
                            textWidth += widths[i];
                        }
                    }
                }

                // Applied once per text change even when the text already fit, since the
                // constructor always sets minSizeSet; e.g. 40 px becomes 37 px where 1 dp is 3 px.
                if (minSizeSet && adjustPending) {
                    adjustPending = false;
                    newSize -= (float) DisplayUtils.dipToPixels(1.0F);
                }

                // Skipping changes under 0.1 px avoids a setTextSize, which lays out and redraws
                // the view again.
                if (Math.abs(textSize - newSize) >= 0.1) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                }
            }
        }
        try {
            super.onDraw(canvas);
        } catch (Error e) {
            // drawing errors are ignored
        }
    }

}
