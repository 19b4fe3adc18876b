/*
 * Wraps a view inflated from scene_pullitem, using the given parent only for layout parameters.
 * The card text colour is set to white, and a click listener is attached. The view is not added to
 * parent here.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.RoundCornerTextView;

/**
 * The view data wrapper of scene & item
 */
public class PullItemView {
    private static final String TAG = PullItemView.class.getSimpleName();

    public Context context = null;
    public RelativeLayout parent = null;
    public View view = null;
    public PullItemListener listener = null;

    public PullItemView(Context context, RelativeLayout parent, PullItemListener listener) {
        this.context = context;
        this.parent = parent;
        this.listener = listener;

        if (this.listener != null) {
            this.view = null;
        }

        if (this.view == null) {
            // attachToRoot is false, so parent supplies layout params but the inflated view stays
            // detached.
            this.view = LayoutInflater.from(this.context).inflate(R.layout.scene_pullitem, this.parent, false);
            RoundCornerTextView cardTextView = (RoundCornerTextView) this.view.findViewById(R.id.pull_item_textview);
            cardTextView.setColor(Color.WHITE);
        }

        // Setting a click listener makes the view clickable, so the view consumes taps even though
        // the handler does nothing.
        this.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    public interface PullItemListener {
    }
}
