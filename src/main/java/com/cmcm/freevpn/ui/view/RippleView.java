/*
 * Draws two effects behind its children: a filled circle that grows and fades as fraction goes
 * from 0 to 1, and a 20-pixel border rectangle whose alpha comes from setHlAlpha. Each effect
 * draws only while its rippleActive or overlayActive flag is set. The setters store a value and
 * schedule a redraw on the next animation frame, so an animator can drive them.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;

public class RippleView extends RelativeLayout {
    /**
     * Both colours are resolved once from the application instance when the class loads.
     */
    private static final int borderColor = ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.usage_tutorial_border);
    private static final int rippleColor = ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.usage_tutorial_ripple);

    private Paint ripplePaint = new Paint();
    private Paint borderPaint = new Paint();

    private float fraction;

    /**
     * Border alpha, 0 to 255, written into the top byte of the border colour.
     */
    private int overlayAlpha;

    boolean rippleActive;

    boolean overlayActive;

    private int fillColor;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(20);
        borderPaint.setColor(borderColor);
        fillColor = rippleColor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((TextView) findViewById(R.id.usage_ripple_off)).setText(getResources().getString(R.string.vpn_settings_ec_off).toUpperCase());
    }

    public void setHlAlpha(int alpha) {
        overlayAlpha = alpha;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
        ViewCompat.postInvalidateOnAnimation(RippleView.this);
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rippleActive) {
            // The centre sits three quarters across and half way down; the full radius is the
            // larger of those two distances.
            float cx = getWidth() * 3 / 4F;
            float cy = getHeight() / 2f;
            float radius = Math.max(cx, cy);
            float alphaInverse = 1 - fraction;
            int oldColor = ripplePaint.getColor();
            // Scales the fill colour's own alpha by 1 - fraction. Example: alpha 255 at fraction
            // 0.4 gives round(0.6 * 255) = 153, and the circle is drawn at 40% of full radius.
            int fillAlpha = Math.round(alphaInverse * (fillColor >>> 24));
            ripplePaint.setColor((fillAlpha << 24) | (fillColor & 0xFFFFFF));
            canvas.drawCircle(cx, cy, radius * fraction, ripplePaint);
            // Restoring the previous colour keeps one frame's paint state out of later frames.
            ripplePaint.setColor(oldColor);
        }
        if (overlayActive) {
            int oldColor = borderPaint.getColor();
            borderPaint.setColor((overlayAlpha << 24) | (oldColor & 0xFFFFFF));
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            borderPaint.setColor(oldColor);
        }
        // Effects are drawn before the children, so the children stay on top.
        super.dispatchDraw(canvas);
    }
}
