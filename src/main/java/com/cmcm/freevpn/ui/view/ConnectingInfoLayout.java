/*
 * A LinearLayout subclass with no behaviour of its own; it gives this box a type of its own, so
 * the page can bind it and show or hide it.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The connect page's box of texts shown while a connection is being made; MainConnectionView
 * shows and hides it with the connection state.
 */
public class ConnectingInfoLayout extends LinearLayout {
    public ConnectingInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
