/*
 * Waits until a SpeedTestProgressView has a real size, then sets its size fields, stroke width and
 * bounds once and unregisters itself. It writes straight into the view's package fields, and
 * onDraw reads them instead of sizing from the layout once ready is true.
 */
package com.cmcm.freevpn.speedtest.view;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final SpeedTestProgressView view;
    final ViewTreeObserver observer;

    public PreDrawListener(final SpeedTestProgressView v, final ViewTreeObserver o) {
        view = v;
        observer = o;
    }

    @Override
    public final boolean onPreDraw() {
        if (!view.ready) {
            view.measuredHeight = view.getMeasuredHeight();
            view.measuredWidth = view.getMeasuredWidth();
            // Keep listening until the view has been measured.
            if (view.measuredHeight <= 0 || view.measuredWidth <= 0) {
                return true;
            }
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                // Forces the view square by setting the layout width to the measured height, so a
                // 300 x 200 view becomes 200 x 200; without layout params the measured width is
                // kept.
                lp.width = view.measuredHeight;
                view.setLayoutParams(lp);
                view.measuredWidth = view.measuredHeight;
            }
            view.ready = true;
            // Stroke is 7% of the height, for example 14 px on a 200 px view.
            view.strokeWidth = view.measuredHeight * 0.07f;
            view.bounds.left = 0;
            view.bounds.top = 0;
            view.bounds.right = view.measuredWidth;
            view.bounds.bottom = view.measuredHeight;
        }

        // The stored observer can stop being alive, and a dead observer rejects calls, so removal
        // then goes through the view's current observer.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        else {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(this);
            }
        }
        return true;
    }
}
