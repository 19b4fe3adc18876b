/*
 * Paints a filled pill shape in cornerColor behind the text. The corner radius is half the view
 * height, so both ends are semicircles. The colour comes from the first attribute of the
 * RoundCornerTextView styleable, blue by default, and setColor changes it for the next draw.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cmcm.freevpn.Styleables;
import com.cmcm.freevpn.ui.TypefacedTextView;

public class RoundCornerTextView extends TypefacedTextView {
    private int cornerColor = Color.BLUE;
    private Paint paint = null;
    private RectF rect = null;

    public RoundCornerTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.RoundCornerTextView, defStyle, 0);
        try {
            // A failure reading the attribute keeps the blue default; the TypedArray is recycled
            // either way.
            cornerColor = a.getColor(0, this.cornerColor);
        } catch (Exception e) {
        } finally {
            a.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(cornerColor);
        // Reused on every draw; only right and bottom change.
        rect = new RectF(0, 0, 0, 0);
    }

    public void setColor(int color) {
        this.cornerColor = color;
        paint.setColor(cornerColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        rect.right = getWidth();
        rect.bottom = getHeight();
        // The radius uses integer division, so a 45-pixel-high view gets radius 22.
        canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
        canvas.restore();
        // The background is drawn before super.onDraw so the text lands on top of it.
        super.onDraw(canvas);
    }


}
