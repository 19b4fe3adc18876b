// Stand-in for the in-house overlay library com.floating.window (not served by any registry):
// the base of every view that FloatWindowManager adds to the WindowManager.
package com.floating.window;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FloatView extends FrameLayout {
    public FloatView(Context context) {
        super(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
