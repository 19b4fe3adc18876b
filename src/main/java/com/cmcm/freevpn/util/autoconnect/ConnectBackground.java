package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.R;

/**
 * Cancel and hide labels change color while touched; child views are looked up lazily and cached.
 */
public class ConnectBackground extends com.floating.window.FloatView {
    private TextView hideTextView = null;
    private TextView cancelTextView = null;
    private ImageView hideImageView = null;
    private ImageView cancelImageView = null;

    public ConnectBackground(Context context) {
        super(context);
    }

    public ConnectBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Touched labels use wifi_security_level_low and released ones white. Views with other ids,
     * and a null view, are ignored.
     */
    public final void updateButtonTextColor(View view, boolean isTouched) {
        if (null != view) {
            if (view.getId() == R.id.connect_cancel_view) {
                TextView textView = getCancelTextView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(getContext(),
                            isTouched ? R.color.wifi_security_level_low : android.R.color.white));
                }
            } else if (view.getId() == R.id.connect_hide_view) {
                TextView textView = getHideTextView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(getContext(),
                            isTouched ? R.color.wifi_security_level_low : android.R.color.white));
                }
            }
        }
    }

    /**
     * Cached after the first non-null lookup; a null result is looked up again on the next call.
     */
    private TextView getHideTextView() {
        if (hideTextView == null) {
            hideTextView = (TextView) findViewById(R.id.hide_textview);
        }
        return hideTextView;
    }

    /**
     * Cached after the first non-null lookup; a null result is looked up again on the next call.
     */
    private TextView getCancelTextView() {
        if (cancelTextView == null) {
            cancelTextView = (TextView) findViewById(R.id.abort_textview);
        }
        return cancelTextView;
    }

    private ImageView getHideImageView() {
        if (hideImageView == null) {
            hideImageView = (ImageView) findViewById(R.id.connect_hide_action_view);
        }
        return hideImageView;
    }

    private ImageView getCancelImageView() {
        if (cancelImageView == null) {
            cancelImageView = (ImageView) findViewById(R.id.connect_cancel_action_view);
        }
        return cancelImageView;
    }
}
