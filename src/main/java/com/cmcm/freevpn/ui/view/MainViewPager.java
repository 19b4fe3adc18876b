/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false it neither handles
 * nor intercepts touches and reports that it cannot scroll horizontally. setPagingEnabled also
 * changes the view's enabled state.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {
    private static final String TAG = MainViewPager.class.getSimpleName();

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean pagingEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            // An IllegalArgumentException from the superclass touch handling is swallowed and the
            // event is reported as not handled.
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // ignored
            }
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            // Returning false here while paging is off leaves the gesture to the child views.
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // ignored
            }
        }

        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reporting no horizontal scroll while disabled lets enclosing views treat the pager as
        // not scrollable.
        if (pagingEnabled) {
            return super.canScrollHorizontally(direction);
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
        // The enabled flag is changed together with the paging flag.
        this.setEnabled(enabled);
    }

    public boolean getPagingEnabled() {
        return this.pagingEnabled;
    }
}
