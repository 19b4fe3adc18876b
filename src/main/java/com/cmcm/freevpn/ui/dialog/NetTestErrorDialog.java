/*
 * Shows a network-test error with a subtitle, button text and click listener all supplied by the
 * caller. The Back key dismisses it, and every key is consumed. The builder's priority field is
 * set to 500, while getPriority returns whatever BaseVpnDialog returns.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.freevpn.R;

public final class NetTestErrorDialog extends BaseVpnDialog {

    public NetTestErrorDialog(Context context, String subTitle, String buttonText, View.OnClickListener button1ClickListener) {
        super(context);
        BaseVpnDialog builder = setIcon(R.string.iconfont_icon_not_available)
                .setTitle(R.string.vpn_net_test_error_popup_title)
                .setSubtitle(subTitle);
        // Only the field is set here; the getPriority override below defers to the superclass
        // rather than returning this value.
        builder.priority = 500;
        builder.setWhiteBackground()
                .setGoBackButton(buttonText, button1ClickListener)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismiss();
                        }
                        // Returning true consumes every key; only Back dismisses.
                        return true;
                    }
                }).hideContinueButton();
    }

    @Override
    public final int getPriority() {
        return super.getPriority();
    }
}
