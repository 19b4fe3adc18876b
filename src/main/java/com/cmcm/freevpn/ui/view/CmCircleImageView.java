/*
 * Image view that draws only inside the largest circle centered in it; e.g. a 200 by 100 view
 * shows a circle of radius 50 at (100, 50). The clip path is rebuilt on every draw, and the canvas
 * is saved before and restored after so the clip does not reach drawing that follows.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class CmCircleImageView extends ImageView {

    private Path path;

    public CmCircleImageView(Context context) {
        super(context);
        path = new Path();
    }

    public CmCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
    }

    public CmCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
    }

    /**
     * The listener is ignored.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float width = (float) getWidth();
        float height = (float) getHeight();
        int count = canvas.save();
        float mRadius = Math.min(height, width) / 2;
        path.reset();
        path.addCircle(width / 2f, height / 2f, mRadius, Path.Direction.CW);
        try {
            // Older platform versions cannot clip to a path with hardware acceleration, so the
            // view switches to a software layer first.
            if (Build.VERSION.SDK_INT < 19) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            canvas.clipPath(path);
        } catch (Exception e) {
            // clipping is skipped where it is not supported
        }
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

}
