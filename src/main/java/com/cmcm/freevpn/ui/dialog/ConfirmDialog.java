/*
 * Reuses the no-internet dialog and swaps its back button for one that only closes the dialog. The
 * back key also closes it, while every other key is swallowed.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.freevpn.R;

public final class ConfirmDialog extends NoInternetDialog {
    /**
     * Kept only to look up the button caption.
     */
    private Context context;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;

        setGoBackButton(
                this.context.getResources().getString(R.string.vpn_dialog_checked_button),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dismiss();
                    }
                }
        );

        //back键关闭弹框
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // Returning true consumes every key, back included after it dismisses.
                return true;
            }
        });
    }
}
