/*
 * A title bar that inflates a shared layout into itself, caches its child views and configures
 * them from XML attributes while it is being constructed. Its only constructor takes an
 * AttributeSet, so it is built from layout XML. The attributes fill in the back label, the title,
 * the right-hand action text and an optional custom layout for the center area. Afterwards callers
 * reach the cached children through getters, or toggle the red-point markers, which are looked up
 * by id on each call.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.Styleables;
import com.cmcm.freevpn.ui.IconFontTextView;

public class TitleBar extends RelativeLayout {

    private TextView titleView;
    private IconFontTextView firstActionView;
    private IconFontTextView secondActionView;
    private TextView actionView;
    private LinearLayout backActionView;
    private FrameLayout centerView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated children directly to the title bar, so
        // findViewById on rootView searches this view's own tree.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.common_title_bar, this);

        View childView = rootView.findViewById(R.id.common_title_bar_right_first_action_point);
        if (childView != null) {
            // Any failure while applying the red-point drawable is swallowed, so the bar is still
            // built.
            try {
                childView.setBackgroundResource(R.drawable.red_point);
            } catch (Exception ignore) {
            }
        }

        titleView = (TextView) rootView.findViewById(R.id.common_title_bar_left_title);
        firstActionView = (IconFontTextView) rootView.findViewById(R.id.common_title_bar_right_first_action_item);
        secondActionView = (IconFontTextView) rootView.findViewById(R.id.common_title_bar_right_second_action_item);
        actionView = (TextView) rootView.findViewById(R.id.common_title_bar_right_action_text);
        backActionView = (LinearLayout) rootView.findViewById(R.id.common_title_bar_left_action);
        centerView = (FrameLayout) rootView.findViewById(R.id.common_title_bar_center_root);

        // Attributes are read by index: 2 sets the back label, 4 the title, 1 the action text, and
        // 3 a layout resource for the center area.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.TitleBar);
        try {
            String backText = array.getString(2);
            // An absent or empty back attribute keeps whatever text the layout already gives that
            // label.
            if (!TextUtils.isEmpty(backText)) {
                ((TextView) rootView.findViewById(R.id.common_title_bar_left_back)).setText(backText);
            }
            // A missing title attribute yields null, which TextView shows as empty text.
            titleView.setText(array.getString(4));

            String actionText = array.getString(1);
            if (TextUtils.isEmpty(actionText)) {
                actionView.setVisibility(GONE);
            } else {
                actionView.setVisibility(VISIBLE);
                actionView.setText(actionText);
            }

            // Zero means no center layout was given, so the center frame is hidden; otherwise that
            // resource is inflated into the frame.
            int customResID = array.getResourceId(3, 0);
            if (customResID == 0) {
                centerView.setVisibility(GONE);
            } else {
                // An inflation failure is ignored, and the frame is still made visible, possibly
                // empty.
                try {
                    inflater.inflate(customResID, centerView);
                } catch (Exception ignore) {
                }
                centerView.setVisibility(VISIBLE);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the setters throws.
            array.recycle();
        }
    }

    public void setFirstActionItemVisibility(int visibility) {
        firstActionView.setVisibility(visibility);
    }

    public void setFirstActionRedPointVisibility(int visibility) {
        View View = findViewById(R.id.common_title_bar_right_first_action_point);
        View.setVisibility(visibility);
    }

    public void setSecondActionRedPointVisibility(int visibility) {
        View View = findViewById(R.id.common_title_bar_right_second_action_point);
        View.setVisibility(visibility);
    }

    public void setActionRedPointVisibility(int visibility) {
        View View = findViewById(R.id.common_title_bar_right_action_point);
        View.setVisibility(visibility);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getFirstActionView() {
        return firstActionView;
    }

    public View getSecondActionView() {
        return secondActionView;
    }

    public TextView getActionView() {
        return actionView;
    }

    public View getBackActionView() {
        return backActionView;
    }

    public FrameLayout getCenterView() {
        return centerView;
    }
}
