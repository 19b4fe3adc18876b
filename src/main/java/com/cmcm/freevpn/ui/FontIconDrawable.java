/*
 * Draws a text string, meant as an icon-font glyph, centered in the drawable's bounds and sized to
 * the bounds' height. The public intrinsicSize field sets both intrinsic dimensions; its default
 * of -1 reports no intrinsic size. Alpha set by callers is remembered separately, so setState can
 * halve it for disabled states and restore it when enabled.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public final class FontIconDrawable extends Drawable {
    public TextPaint paint;
    public static int defaultTextSize = 24;
    private final String text;
    public int intrinsicSize = -1;
    /**
     * Base alpha from setAlpha; setState derives the painted alpha from it.
     */
    private int alpha = 255;
    public final Context context;

    public FontIconDrawable(Context context, String text, Typeface typeface) {
        this.context = context;
        this.text = text;
        this.paint = new TextPaint();
        this.paint.setTypeface(typeface);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setUnderlineText(false);
        // -1 is opaque white as an ARGB int.
        this.paint.setColor(-1);
        this.paint.setAntiAlias(true);
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.intrinsicSize;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.intrinsicSize;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Text size tracks the bounds' height on every draw. The text must be non-empty, because
        // only its first character is measured.
        this.paint.setTextSize((float)this.getBounds().height());
        Rect bounds = new Rect();
        String text = this.text;
        // Measures only the first character, the icon glyph
        this.paint.getTextBounds(text, 0, 1, bounds);
        // Centres the measured glyph box vertically. For a height of 100 and a glyph top of -70
        // and bottom of 0, y = 15 + 70 - 0 = 85, so the glyph spans 15 to 85. x and y use only the
        // bounds' size, not their left or top offset.
        float y = (float)(this.getBounds().height() - bounds.height()) / 2.0F + (float)bounds.height() - (float)bounds.bottom;
        canvas.drawText(text, (float)this.getBounds().width() / 2.0F, y, this.paint);
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    public final int getOpacity() {
        // -1 equals PixelFormat.OPAQUE.
        return -1;
    }

    /**
     * Halves the base alpha unless state_enabled is present; for example, 255 becomes 127 when
     * disabled. Returns true only when the painted alpha changed, which tells the caller to
     * redraw.
     */
    @Override
    public final boolean setState(int[] stateSet) {
        int oldAlpha = this.paint.getAlpha();
        boolean enabled = false;

        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
                break;
            }
        }

        int newAlpha = enabled ? this.alpha : this.alpha / 2;
        this.paint.setAlpha(newAlpha);
        return oldAlpha != newAlpha;
    }

    /**
     * Applies the value at once whatever the current state; the next setState recomputes from it.
     */
    @Override
    public final void setAlpha(int i) {
        this.alpha = i;
        this.paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final void clearColorFilter() {
        this.paint.setColorFilter((ColorFilter)null);
    }
}
