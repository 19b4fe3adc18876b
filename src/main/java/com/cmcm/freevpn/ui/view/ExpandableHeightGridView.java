/*
 * A GridView that can be told to measure to its full content height instead of the height its
 * parent offers. When expanded, it also writes that height into its layout params, so later
 * layouts use it as a fixed size.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	boolean mExpanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When expanded, measures with an unbounded height so that all rows are shown.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mExpanded) {
			// MEASURED_SIZE_MASK is the largest size a measure spec can carry, so AT_MOST with it
			// is close to having no limit.
			super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
					View.MeasureSpec.AT_MOST));
			// This needs layout params to be present, which is the case once the grid is in a
			// parent.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * The flag is only read during the next measure pass, and this method does not request one.
	 */
	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}
}
