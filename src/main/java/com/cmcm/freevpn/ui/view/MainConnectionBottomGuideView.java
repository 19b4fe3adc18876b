/*
 * A RelativeLayout with only the XML inflation constructor, so it can be built from layout files.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainConnectionBottomGuideView extends RelativeLayout {
    public MainConnectionBottomGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
