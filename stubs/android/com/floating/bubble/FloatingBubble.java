// Stand-in for the in-house overlay library com.floating.bubble (not served by any registry):
// a view added through the WindowManager that the user can drag; on release it calls onRelease
// (subclasses move it to targetX/targetY) and tells its FloatWindowManager where it was dropped.
package com.floating.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.floating.window.FloatView;
import com.floating.window.FloatWindowManager;

public class FloatingBubble extends FloatView {
    protected int targetX;
    protected int targetY;
    protected boolean moveable = true;
    protected boolean touchable = true;

    private WindowManager windowManager;
    private WindowManager.LayoutParams viewParams;
    private FloatWindowManager dragObserver;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;

    public FloatingBubble(Context context) {
        super(context);
    }

    public FloatingBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called by FloatWindowManager when it adds this bubble. */
    public void attach(WindowManager windowManager, WindowManager.LayoutParams params, FloatWindowManager observer) {
        this.windowManager = windowManager;
        this.viewParams = params;
        this.dragObserver = observer;
    }

    public WindowManager.LayoutParams getViewParams() {
        return viewParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /** Moves the bubble to targetX/targetY. */
    public void moveToTarget() {
        if (viewParams != null && windowManager != null) {
            viewParams.x = targetX;
            viewParams.y = targetY;
            windowManager.updateViewLayout(this, viewParams);
        }
    }

    /** Stops a move that is under way. */
    protected void cancelMove() {
    }

    /** The user let the bubble go. */
    protected void onRelease() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || viewParams == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelMove();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = viewParams.x;
                downY = viewParams.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moveable) {
                    viewParams.x = downX + (int) (event.getRawX() - downRawX);
                    viewParams.y = downY + (int) (event.getRawY() - downRawY);
                    windowManager.updateViewLayout(this, viewParams);
                    if (dragObserver != null) {
                        dragObserver.onBubbleMoved(this, event.getRawX(), event.getRawY());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease();
                if (dragObserver != null) {
                    dragObserver.onBubbleReleased(this, event.getRawX(), event.getRawY());
                }
                return true;
            default:
                return true;
        }
    }
}
