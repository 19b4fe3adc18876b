/*
 * The clip is applied in dispatchDraw, so only the children are rounded, not the view's own
 * background. setTopRadius stores the radius and invalidates; a radius of zero or less draws with
 * no clip at all.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is clipped to rounded top corners (the dialogs' banners).
 */
public class AnyRoundCornerView extends FrameLayout {
    private final Path clipPath = new Path();
    private float topRadius;

    public AnyRoundCornerView(Context context) {
        this(context, null);
    }

    public AnyRoundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Radius of the two top corners, in px. */
    public void setTopRadius(int radiusPx) {
        topRadius = radiusPx;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (topRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The path is rebuilt on every draw from the current size, so a resize needs no extra
        // call.
        clipPath.reset();
        float r = topRadius;
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left; only the top two corners get r.
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from reaching anything drawn after the
        // children.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
