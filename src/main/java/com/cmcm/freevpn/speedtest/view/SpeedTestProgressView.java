/*
 * Custom view that paints a speed dial from two floats. sweepOffset is a speed on the dial's 0 to
 * 100 scale, turned into an arc length through angleForPercent, and percent is a 0 to 1 fraction
 * drawn as a thin inner ring. setProgress changes both and schedules a redraw. PreDrawListener
 * fills in the size fields once the view is measured; until then onDraw sizes itself from the live
 * layout. While cancelScan is set, angleForPercent treats every value as zero, which collapses the
 * speed arc.
 */
package com.cmcm.freevpn.speedtest.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.freevpn.util.BitmapUtils;

import java.util.Arrays;
import java.util.HashSet;

public class SpeedTestProgressView extends View {

    /**
     * Shared by all instances and set up once in the static block below; it is made mutable only
     * on API 11 and newer, where that option exists.
     */
    protected static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Models matched exactly against Build.MODEL when the view is attached.
     */
    private static HashSet<String> problemModels = new HashSet<>(Arrays.asList(
            "LG-E425g"
    ));

    private boolean isProblemDevice;
    private float percent = 0;
    private float sweepOffset = 0;
    /**
     * Set by PreDrawListener after measuring; while false, onDraw derives stroke and bounds from
     * getWidth and getHeight on every frame.
     */
    public boolean ready = false;
    RectF bounds = new RectF();

    private final boolean paused = false;
    private long lastTime = -1;

    int measuredHeight = 0;
    int measuredWidth = 0;

    private boolean cancelScan = false;
    public void setCancelScan(boolean cancelScan) {
        this.cancelScan = cancelScan;
    }
    float strokeWidth = 0f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Redraws only when n differs from percent, so a call that changes only sweep is dropped:
     * setProgress(0.5f, 40) after setProgress(0.5f, 20) keeps the old speed arc. postInvalidate
     * allows calls from outside the UI thread.
     */
    public final void setProgress(float n, float sweep) {
        if (percent != n) {
            percent = n;
            sweepOffset = sweep;
            postInvalidate();
        }
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Resets the view to its initial state
     */
    public final void reset() {
        // Does not invalidate; the cleared arcs appear only on the next redraw.
        percent = 0;
        sweepOffset = 0;
    }


    static {
        BitmapUtils.initDecodeOptions(decodeOptions);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            decodeOptions.inMutable = true;
        }
    }


    public SpeedTestProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            final String model = Build.MODEL;
            // Evaluated on each attach; if reading the model throws, the flag keeps its previous
            // value.
            isProblemDevice = problemModels.contains(model);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!ready) {
            // Not measured by the pre-draw listener yet: size the dial from the current layout.
            strokeWidth = getHeight() * 0.07f;
            bounds.set(0, 0, getWidth(), getHeight());
        }
        // The dial runs clockwise from the bottom left (243 degrees of needle rotation, 0 Mbps) to
        // the bottom right (117, 100 Mbps); an upright needle at rotation r points at canvas angle
        // r - 90. A grey track, the live speed over it, and a thin inner ring for the time passed.
        float start = 243f - 90f;
        float sweep = 234f;
        // Insetting by half the stroke keeps the thick arc inside the view bounds instead of
        // clipping at the edges.
        float inset = strokeWidth / 2f;
        RectF dial = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.LTGRAY);
        canvas.drawArc(dial, start, sweep, false, trackPaint);
        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setStrokeWidth(strokeWidth);
        speedPaint.setColor(getResources().getColor(com.cmcm.freevpn.R.color.gen_primary_color));
        // Turns the needle rotation back into arc length from the start: sweepOffset 20 gives
        // rotation 0.5, and (0.5 - 243 + 360) % 360 = 117.5 degrees, half of the 234-degree track.
        float speedSweep = (angleForPercent(sweepOffset) - 243f + 360f) % 360f;
        // At 100 or more the speed arc covers the whole track.
        if (sweepOffset >= 100) {
            speedSweep = sweep;
        }
        canvas.drawArc(dial, start, speedSweep, false, speedPaint);
        // Shrinking by a full stroke on each side puts the thin ring inside the thick arcs with a
        // gap between them.
        dial.inset(strokeWidth, strokeWidth);
        speedPaint.setStrokeWidth(strokeWidth / 4f);
        // percent is treated as a fraction capped at 1, so 0.25 draws 58.5 degrees and anything
        // above 1 draws the full track.
        canvas.drawArc(dial, start, sweep * Math.min(1f, percent), false, speedPaint);
    }

    /**
     * Maps a 0 to 100 dial value to a needle rotation through six linear bands, each mark step
     * worth 29.375 degrees; the bands 10 to 30 and 50 to 100 each span two steps, so the full
     * scale is eight steps. Results wrap with % 360. Example: p = 20 gives (10 / 10) * 29.375 +
     * 331.125 = 360.5, wrapped to 0.5. Values of 100 or more return 117.
     */
    public final float angleForPercent(float p) {
        if (cancelScan) {
            p = 0;
        }
        if (p < 1) {
            return (p / 1 * 29.375f + 243) % 360;
        } else if (p < 5) {
            return ((p - 1) / 4 * 29.375f + 272.375f) % 360;

        } else if (p < 10) {
            return ((p - 5) / 5 * 29.375f + 301.75f) % 360;

        } else if (p < 30) {
            return ((p - 10) / 10 * 29.375f + 331.125f) % 360;

        } else if (p < 50) {
            return ((p - 30) / 20 * 29.375f + 389.875f) % 360;

        } else if (p < 100) {
            return ((p - 50) / 25 * 29.375f + 419.25f) % 360;

        } else {
            return 117;
        }
    }
}
