/*
 * A TouchDelegate that forwards touches landing in a rectangle of the parent to one target view,
 * moving them to the target's centre so the target treats them as inside itself. A press starts
 * only with ACTION_DOWN inside bounds. While a press lasts, moves and the release are forwarded.
 * One that strays past bounds widened by the touch slop is placed off the target, so the target
 * drops the press.
 */
package com.cmcm.freevpn.ui.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public final class ExpandedTouchDelegate extends TouchDelegate {
    private Rect bounds;
    private Rect slopBounds;
    private int touchSlop;

    private boolean pressed;
    private View target;

    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        this.bounds = bounds;
        this.touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        this.slopBounds = new Rect(bounds);
        // A negative inset grows the rectangle on every side: bounds 0,0,100,100 with slop 8 give
        // -8,-8,108,108, so an UP at x 105 still hits and one at x 110 does not.
        this.slopBounds.inset(-this.touchSlop, -this.touchSlop);
        this.target = delegateView;
    }

    @Override public final boolean onTouchEvent(final MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hit = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounds.contains(x, y)) {
                    this.pressed = true;
                    sendToDelegate = true;
                } else {
                    this.pressed = false;
                }
                break;
            // A cancel is forwarded only if a press was in progress, and the press is cleared
            // either way.
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = this.pressed;
                this.pressed = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = this.pressed;
                if (sendToDelegate && !slopBounds.contains(x, y)) {
                    hit = false;
                }
                break;
        }
        if (sendToDelegate) {
            final View delegate = target;
            if (hit) {
                // setLocation rewrites the caller's event itself before it is dispatched.
                event.setLocation(delegate.getWidth() / 2, delegate.getHeight() / 2);
            } else {
                // Move the event completely outside of the delegate view bounds
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }
            return delegate.dispatchTouchEvent(event);
        }
        return false;

    }
}
