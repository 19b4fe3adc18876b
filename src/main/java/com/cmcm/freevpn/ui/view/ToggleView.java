/*
 * Draws a toggle switch: a pill-shaped track, a round thumb that slides along it by coef, and a
 * glow circle while on and not pressed. setCoef stores the position and requests a redraw on the
 * next animation frame. onDraw derives colors and geometry from coef, on and pressed alone.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ToggleView extends View {

    Paint thumbPaint = new Paint();
    Paint trackPaint;
    private Paint glowPaint;
    /**
     * Thumb position along the track: 0 puts it at the left end and 1 at the right end.
     */
    float coef;
    boolean pressed;
    private int glowColor;
    boolean on;

    private float density;


    public ToggleView(Context context){
        this(context,null);
    }

    public ToggleView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ToggleView(Context context, AttributeSet attrs, int defaultStyle){

        super(context, attrs, defaultStyle);

        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(0xFFBFBFBF);
        thumbPaint.setShadowLayer(5.0f, 3.0f, 3.0f, 0x80000000);
        // software layer so the thumb shadow is drawn
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);

        trackPaint = new Paint();
        trackPaint.setColor(0xFFE8EBEA);

        glowPaint = new Paint();
        glowPaint.setColor(0x7787D065);

        glowColor = 0xA0333333;

        density = getResources().getDisplayMetrics().density;
    }

    public void setCoef(float coef) {
        this.coef = coef;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getCoef() {
        return this.coef;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = this.getHeight();
        float width = this.getWidth();

        // Colors are reassigned on every frame from on, overriding the ones set in the
        // constructor.
        if (this.on) {
            trackPaint.setColor(0xFF24CCAA);
            thumbPaint.setColor(0xFF81F3BF);
        } else {
            trackPaint.setColor(0xFFE8EBEA);
            thumbPaint.setColor(0xFFBFBFBF);
        }

        // The track is two 5dp end circles joined by a 10dp-tall rectangle, spanning 20dp in the
        // middle of the view. With density 2 and width 100px, x is 30, so the thumb center moves
        // from 30 to 70px as coef goes from 0 to 1.
        float trackHeight = 5f * density;
        float trackMv = 10f * density;
        float trackRv = 20f * density;
        float y = (height - trackMv) / 2f;
        float x = (width - trackRv) / 2f;

        canvas.drawCircle(x, height / 2f, trackHeight, trackPaint);
        canvas.drawCircle(width - x, height / 2f, trackHeight, trackPaint);
        canvas.drawRect(x,y,width - x,height - y, trackPaint);

        canvas.drawCircle(x + coef * (width - x * 2), height / 2f,
                trackMv / 1.2f, thumbPaint);


        if (this.on && !pressed) {
            // glow fades out as the thumb moves
            int alpha = Math.round(((1 - coef) * (glowColor >>> 24)));
            glowPaint.setColor((alpha << 24) | (glowColor & 0x00ffffff));

            canvas.drawCircle(width / 2, height / 2, trackMv * 2f * coef, glowPaint);
        }

    }

}
