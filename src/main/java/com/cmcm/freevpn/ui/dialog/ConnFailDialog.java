/*
 * Shows a connection-failure dialog whose message text is supplied by the caller. It has a single
 * OK button, and both that button and the Back key simply dismiss it. The caller's dismiss
 * listener is stored in the inherited dismissListener field before any view setup. The dialog
 * registers itself as the OK button's click listener, so a click lands in onClick.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.ViewUtils;

public final class ConnFailDialog extends CmsAlertDialogBuilder implements View.OnClickListener {
    public ConnFailDialog(Context context, String title, DialogInterface.OnDismissListener dismissListener) {
        super(context);

        // The listener is assigned to the inherited field directly rather than through a setter,
        // and it is stored even when inflation later fails.
        this.dismissListener = dismissListener;

        // 弹窗主布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_vpn_conn_fail, null);
        // If inflation returns null, the dialog is dismissed and no content, button or key
        // listener is installed.
        if (null == rootView) {
            dismiss();
        } else {

            // 弹窗内容--banner, 文字,按钮
            AnyRoundCornerView banner = (AnyRoundCornerView) rootView.findViewById(R.id.banner_main);
            banner.setTopRadius(ViewUtils.dpToPx(context, 8));
            TextView titleMsg = (TextView) rootView.findViewById(R.id.textview1);
            titleMsg.setText(title);
            setWhiteBackground();
            addContentViewWithMargin(rootView);
            hideTitle();
            // Passing this as the listener routes the OK button to onClick below.
            setGoBackButton(context.getString(R.string.vpn_button_ok), this);
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                    }
                    // Returning true consumes every key, so keys other than Back have no effect
                    // while the dialog is shown.
                    return true;
                }
            });
            hideContinueButton();
        }
    }

    @Override
    public final void onClick(View v) {
        // The dialog dismisses whichever view was clicked, since only the OK button is wired to
        // this listener.
        dismiss();
    }
}
