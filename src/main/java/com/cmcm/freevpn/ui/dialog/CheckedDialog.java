/*
 * Shows a white popup with an icon, a title and a subtitle, plus a single button that sends two
 * report events and closes the dialog. The back key closes it and every other key is consumed. It
 * reports the check-in popup tag and priority 100 to whatever schedules popups.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.report2.GetPointsEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.ui.PopupTask;

public final class CheckedDialog extends BaseVpnDialog {
    public CheckedDialog(Context context) {
        super(context);
        BaseVpnDialog dialog = setIconText(R.string.iconfont_icon_not_available2)
                .setTitleText(R.string.vpn_dialog_checked_title)
                .setSubtitleText(R.string.vpn_dialog_checked_subtitle);
        // The priority field is set to 100, which matches getPriority.
        dialog.priority = 100;
        dialog.setWhiteBackground().
                setGoBackButtonRes(R.string.vpn_dialog_checked_button, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        new GetPointsEvent((byte) 4, (byte) 2).send();
                        new PointsPageReport((byte) 5, (byte) 7).send();
                        dismiss();
                    }
                }).
                setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Key code 4 is Android's back key; returning true for every key means
                        // only back does anything.
                        if (keyCode == 4) {
                            dismiss();
                        }
                        return true;
                    }
                }).hideContinueButton();
    }

    @Override
    public final String getTag() {
        // Uses the same tag as the check-in popup, so both are treated as the same popup slot.
        return PopupTask.CheckInTask.TAG;
    }

    @Override
    public final int getPriority() {
        return 100;
    }
}
