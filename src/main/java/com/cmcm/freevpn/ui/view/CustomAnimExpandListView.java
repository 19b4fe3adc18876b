/*
 * Adds one call to ExpandableListView that expands a group and scrolls it to the top of the list.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that can open a group and glide it to the top, as the auto-connect list does
 * with its suggested group once the permissions are granted.
 */
public class CustomAnimExpandListView extends ExpandableListView {

    public CustomAnimExpandListView(Context context) {
        super(context);
    }

    public CustomAnimExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnimExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns what expandGroup returns, which is false when the group was already open, yet it
     * scrolls either way. The group's packed position becomes a flat list position, which is
     * scrolled to with zero offset from the top.
     */
    public final boolean animateExpandGroup(int groupPos) {
        boolean expanded = expandGroup(groupPos);
        smoothScrollToPositionFromTop(getFlatListPosition(getPackedPositionForGroup(groupPos)), 0);
        return expanded;
    }
}
