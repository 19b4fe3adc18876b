/*
 * Fluent wrapper around a TitleBar. create() looks up the title, back button, right-hand action
 * items, right text and left action container once. Each setter changes one of them and returns
 * the helper so calls can be chained.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.IconFontTextView;

@SuppressWarnings({ "unused", "UnusedReturnValue", "WeakerAccess" })
public final class TitleBarHelper {
    public IconFontTextView rightFirstAction;
    public TextView backButton;
    public IconFontTextView rightSecondAction;
    private final TitleBar titleBar;

    private LinearLayout leftAction;
    public TextView titleView;
    private TextView rightText;

    private boolean backVisible = false;

    @SuppressWarnings("SameParameterValue")
    private TitleBarHelper(final TitleBar titleBar) {
        this.titleBar = titleBar;

        this.titleView = (TextView) titleBar.findViewById(R.id.common_title_bar_left_title);
        this.rightFirstAction = (IconFontTextView) titleBar.findViewById(R.id.common_title_bar_right_first_action_item);
        this.rightSecondAction = (IconFontTextView) titleBar.findViewById(R.id.common_title_bar_right_second_action_item);
        this.rightText = (TextView) titleBar.findViewById(R.id.common_title_bar_right_action_text);
        this.leftAction = (LinearLayout) titleBar.findViewById(R.id.common_title_bar_left_action);
        this.backButton = (TextView) titleBar.findViewById(R.id.common_title_bar_left_back);
    }

    public static TitleBarHelper create(TitleBar titleBar) {
        return new TitleBarHelper(titleBar);
    }

    public final TitleBarHelper setBackground(final int color) {
        titleBar.setBackgroundColor(color);

        return this;
    }

    // Attaching a listener also makes the back button visible and records this in backVisible;
    // nothing in this helper hides the button again.
    public final TitleBarHelper setBackListener(final View.OnClickListener listener) {
        this.backButton.setOnClickListener(listener);

        this.backButton.setVisibility(View.VISIBLE);

        this.backVisible = true;

        return this;
    }

    public final TitleBarHelper setTitle(final int res) {
        this.titleView.setText(res);

        return this;
    }

}
