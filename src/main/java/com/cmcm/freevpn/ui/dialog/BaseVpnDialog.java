/*
 * The constructor calls initViews, which finds the builder's title and subtitle views in rootView
 * and inserts a hidden header at the top of content_layout. The chained setters then fill the
 * header, title, subtitle and buttons, each returning this; many are aliases of one another.
 * actionCallback receives header taps and may veto a back-key dismiss, and getPriority exposes the
 * priority field.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.util.ViewUtils;

/**
 * The app's alert dialog: a CmsAlertDialogBuilder with a coloured header holding an icon-font
 * glyph and an optional close button, over the builder's title, subtitle and buttons.
 */
public class BaseVpnDialog extends CmsAlertDialogBuilder {
    /** Queue priority, returned by getPriority unless a subclass overrides it. */
    public int priority = 0;
    /**
     * Null is allowed: header taps then do nothing and back dismisses at once.
     */
    public DialogCallback actionCallback;

    /**
     * Null only when rootView was null in initViews; the header, icon, close and title setters
     * then throw NullPointerException, so they need a builder that has its root view.
     */
    private FrameLayout header;
    private IconFontTextView iconView;
    private TextView closeView;
    private TextView titleView;
    private TextView subtitleView;

    public BaseVpnDialog(Context context) {
        super(context);
        initViews();
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's release is handled; its press and all other keys return
                // false and go on to the default handling.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                // onDismissRequest returning true keeps the dialog open and leaves the next step
                // to the callback; false or no callback dismisses.
                if (actionCallback == null || !actionCallback.onDismissRequest()) {
                    dismiss();
                }
                // Consumed either way, so the default back handling does not also run for this
                // event.
                return true;
            }
        });
    }

    /** Adds the header above the builder's content once; later calls do nothing. */
    public final BaseVpnDialog initViews() {
        // A second call finds header set and returns, so the header is never added twice.
        if (header != null || rootView == null) {
            return this;
        }
        titleView = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_title);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_sub_title);
        header = new FrameLayout(context);
        // Stays hidden until setIconText, setCloseListener or setCloseButton makes it visible.
        header.setVisibility(View.GONE);
        iconView = new IconFontTextView(context);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
        iconView.setTextColor(Color.WHITE);
        header.addView(iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeView = new TextView(context);
        closeView.setText("\u2715");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        int pad = ViewUtils.dpToPx(context, 12);
        closeView.setPadding(pad, pad, pad, pad);
        closeView.setVisibility(View.GONE);
        header.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    actionCallback.onAction();
                }
            }
        });
        ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content_layout);
        // Without content_layout the header exists but is never shown; the setters still work on
        // it, except setHeaderHeight, whose getLayoutParams is then null.
        if (content != null) {
            // Index 0 puts the header above the builder's content, 120 dp tall.
            content.addView(header, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtils.dpToPx(context, 120)));
        }
        // Default header colour; setHeaderColor or setIconBackground replace it.
        setHeaderColor(context.getResources().getColor(R.color.vpn_text_connected_title));
        return this;
    }

    public final BaseVpnDialog setIcon(int glyphRes) {
        return setIconText(glyphRes);
    }

    public final BaseVpnDialog setIconText(int glyphRes) {
        iconView.setText(glyphRes);
        header.setVisibility(View.VISIBLE);
        return this;
    }

    public final BaseVpnDialog setIconColor(int color) {
        iconView.setTextColor(color);
        return this;
    }

    public final BaseVpnDialog setIconTint(int color) {
        return setIconColor(color);
    }

    public final BaseVpnDialog setIconEnabled(boolean enabled) {
        iconView.setEnabled(enabled);
        // A disabled icon is dimmed to 40% opacity, not hidden.
        iconView.setAlpha(enabled ? 1f : 0.4f);
        return this;
    }

    /** The glyph is always drawn in the icon font; kept for the builder chain. */
    public final BaseVpnDialog useFontIcon() {
        return this;
    }

    /** Icon size in dp. */
    public final BaseVpnDialog setIconSize(int sizeDp) {
        // The text size is half the given number, e.g. setIconSize(160) from applyIconStyle sets
        // 80 dp.
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp / 2f);
        return this;
    }

    /** Large walk-through icon. */
    public final BaseVpnDialog applyIconStyle() {
        return setIconSize(160);
    }

    public final BaseVpnDialog setIconBackground(int color) {
        return setHeaderColor(color);
    }

    public final BaseVpnDialog setHeaderColor(int color) {
        header.setBackgroundColor(color);
        return this;
    }

    /** Header height in dp. */
    public final BaseVpnDialog setHeaderHeight(int heightDp) {
        header.getLayoutParams().height = ViewUtils.dpToPx(context, heightDp);
        header.requestLayout();
        return this;
    }

    public final BaseVpnDialog setTitle(int textRes) {
        // A zero resource keeps the current title text but still shows the title view.
        if (textRes != 0) {
            titleView.setText(textRes);
        }
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public final BaseVpnDialog setTitleText(int textRes) {
        return setTitle(textRes);
    }

    public final BaseVpnDialog setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public final BaseVpnDialog setSubtitle(String text) {
        subtitleView.setText(text);
        subtitleView.setVisibility(View.VISIBLE);
        return this;
    }

    public final BaseVpnDialog setSubtitle(int textRes) {
        // Zero gives an empty subtitle that is still made visible.
        return setSubtitle(textRes == 0 ? "" : context.getString(textRes));
    }

    public final BaseVpnDialog setSubtitleRes(int textRes) {
        return setSubtitle(textRes);
    }

    public final BaseVpnDialog setSubtitleText(int textRes) {
        return setSubtitle(textRes);
    }

    /** Shows the close button in the header's corner. */
    public final BaseVpnDialog setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
        closeView.setVisibility(View.VISIBLE);
        // The header is shown too, since the close button sits inside it.
        header.setVisibility(View.VISIBLE);
        return this;
    }

    public final BaseVpnDialog setCloseButton(View.OnClickListener listener) {
        return setCloseListener(listener);
    }

    public final BaseVpnDialog setPrimaryButton(String text, View.OnClickListener listener) {
        // Primary maps to the builder's go-back button and secondary to its continue button;
        // setSingleButtonLayout hides the continue one.
        setGoBackButton(text, listener);
        return this;
    }

    public final BaseVpnDialog setSecondaryButton(String text, View.OnClickListener listener) {
        setContinueButton(text, listener);
        return this;
    }

    public final BaseVpnDialog setSingleButtonLayout() {
        hideContinueButton();
        return this;
    }

    public final BaseVpnDialog setCallback(DialogCallback callback) {
        actionCallback = callback;
        return this;
    }

    /** Ends the builder chain; white card background as the other dialogs use. */
    public final BaseVpnDialog buildView() {
        // setWhiteBackground is applied only here, so a chain that skips buildView keeps whatever
        // background the builder set.
        setWhiteBackground();
        return this;
    }

    public final CmsAlertDialogBuilder getDialog() {
        return this;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
