/*
 * Draws two stroked concentric circles centered in this view, with radii of 7 and 15 dp and a 3 dp
 * line. The Paint is set up in onFinishInflate, so it exists only after the view has been inflated
 * from XML. dispatchDraw draws the rings after any children, so they appear on top.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.DisplayUtils;

public class FingerCircleView extends View {
    private Paint mPaint;

    public FingerCircleView(Context context) {
        this(context, null);
    }

    public FingerCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPaint = new Paint();
        // The color is resolved through the application instance rather than this view's context.
        mPaint.setColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.btn_check));
        mPaint.setStrokeWidth(DisplayUtils.dipToPixels(3.0f));
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // getWidth() / 2 is integer division before the value becomes a float. For example, a
        // width of 41 gives a center x of 20.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DisplayUtils.dipToPixels(7.0f), mPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DisplayUtils.dipToPixels(15.0f), mPaint);
    }

}
