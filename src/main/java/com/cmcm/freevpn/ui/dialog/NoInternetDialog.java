/*
 * Offline dialog that DialogManager.updateNetworkDialog creates while NetworkUtil reports no
 * connection. The close listener dismisses without reporting anything. The OK button and
 * actionCallback both send NewsWallEvent(2,5) before dismissing. The class is not final, and
 * DialogManager recognises it with instanceof.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.report2.NewsWallEvent;

public class NoInternetDialog extends BaseVpnDialog {
    private Context context;

    public NoInternetDialog(Context context) {
        super(context);

        this.context = context;
        BaseVpnDialog builder = setIcon(R.string.iconfont_icon_not_available)
                .setTitle(R.string.vpn_mainpage_no_internet)
                .setSubtitleRes(R.string.vpn_no_internet_dialog_subtitle);
        builder.priority = 500;
        // Closing through the close control sends no event, unlike the OK path.
        BaseVpnDialog closableBuilder = builder.setCloseListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        // The callback reports the same event as the OK button, dismisses, and returns true.
        closableBuilder.actionCallback = new DialogCallback() {
            @Override
            public final boolean onAction() {
                new NewsWallEvent((byte) 2, (byte) 5).send();
                dismiss();
                return true;
            }
        };
        closableBuilder
                .setGoBackButton(this.context.getResources().getString(R.string.vpn_button_ok), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        new NewsWallEvent((byte) 2, (byte) 5).send();
                        dismiss();
                    }
                })
                .hideContinueButton()
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public final void onShow(DialogInterface dialog) {
                    }
                });
    }
}
