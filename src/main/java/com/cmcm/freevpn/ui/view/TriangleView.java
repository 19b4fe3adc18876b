/*
 * Fills a triangle whose base is the view's bottom edge and whose apex is at the top center,
 * recomputed at the current size on every draw.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    private Path trianglePath;
    private Paint fillPaint = new Paint();

    public TriangleView(Context context) {
        super(context);
        initPaints();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        trianglePath = new Path();
        // Replaces the Paint from the field initializer; -1 as an ARGB int is opaque white.
        fillPaint = new Paint();
        fillPaint.setColor(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset first so that segments from earlier frames don't accumulate in the reused path.
        trianglePath.reset();
        trianglePath.moveTo(0,getHeight());
        trianglePath.lineTo(getWidth(),getHeight());
        trianglePath.lineTo(getWidth()/2,0);
        trianglePath.lineTo(0,getHeight());
        canvas.drawPath(trianglePath, fillPaint);
    }

}
