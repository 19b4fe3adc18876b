/*
 * drawTags turns tagItems into one TextView each. onMeasure and onLayout then walk those children
 * with the same left-to-right wrapping, and onLayout records which tags it placed so
 * getTagStringsAddedToCloud can report them. Children and tagItems must match in order and count,
 * so drawTags has to run again after tagItems changes.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.freevpn.ui.TagItem;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays tagItems out in rows, left to right, wrapping to a new row when one is full; tags that do
 * not fit in maxTagLines rows are not shown.
 */
public class TagCloudView extends ViewGroup {
    public final List<TagItem> tagItems = new ArrayList<>();
    private int maxTagLines = Integer.MAX_VALUE;
    private final List<String> shownTags = new ArrayList<>();

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxTagLines(int lines) {
        maxTagLines = lines;
        requestLayout();
    }

    /** Rebuilds one text view per tag. */
    public void drawTags() {
        removeAllViews();
        for (TagItem item : tagItems) {
            TextView tv = new TextView(getContext());
            tv.setText(item.text);
            tv.setTextColor(item.textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            // Right padding is always 8 dp and serves as the gap to the next tag; the other sides
            // come from the item, in dp.
            int gap = ViewUtils.dpToPx(getContext(), 8);
            tv.setPadding(ViewUtils.dpToPx(getContext(), item.paddingLeft), ViewUtils.dpToPx(getContext(), item.paddingTop),
                    gap, ViewUtils.dpToPx(getContext(), item.paddingBottom));
            addView(tv);
        }
        requestLayout();
    }

    /** The texts of the tags the last layout could show. */
    public List<String> getTagStringsAddedToCloud() {
        // Returns a copy, so the caller's list does not change at the next layout.
        return new ArrayList<>(shownTags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every tag fits on one row, and the measured width becomes that row's
        // total.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int x = 0;
        // Rows count from 1 when there is any child, so an empty cloud measures zero height.
        int lines = getChildCount() > 0 ? 1 : 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The x > 0 test lets a tag wider than the row still take an empty row, where it is
            // measured to at most the full width.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                lines++;
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            // Example: width 300, tags 120, 120 and 100 wide, maxTagLines 1: the third tag would
            // end at 340, opens row 2 and stops the walk, so the height is one row.
            if (lines > maxTagLines) {
                break;
            }
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes.
        height += lineHeight;
        setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? x : width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shownTags.clear();
        int width = r - l;
        int x = 0;
        int y = 0;
        int lines = 1;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Mirrors onMeasure's wrapping, so the rows placed here match the measured height.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                lines++;
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            if (lines > maxTagLines) {
                // Tags past the row limit get an empty frame rather than being removed, and they
                // stay out of shownTags.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            // Reads tagItems by child index.
            shownTags.add(tagItems.get(i).text);
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
