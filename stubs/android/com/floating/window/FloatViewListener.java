// Stand-in for the in-house overlay library com.floating.window: what FloatWindowManager reports
// while a bubble is dragged over the drop targets of its full-screen view.
package com.floating.window;

import android.view.View;

public interface FloatViewListener {
    /** The dragged bubble entered the drop target. */
    void onViewShown(View target);

    /** The dragged bubble left the drop target. */
    void onViewHidden(View target);

    /** The bubble was released over the drop target. */
    void onBubbleClick(View bubble, View target);

    /** The bubble was released elsewhere. */
    void onBubbleDragEnd(View bubble);
}
