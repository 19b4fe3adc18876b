/*
 * Reports a failed invite-code redemption: 1 means an invalid code and 2 means a server error. The
 * code picks the title and subtitle resources, shown with a warning-coloured icon and a single OK
 * button that dismisses. Both the builder's priority field and getPriority are 900.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;

public final class InviteResultDialog extends BaseVpnDialog {
    private Context context;
    private int titleRes;
    private int subtitleRes;

    /**
     * @param inviteResult 1:邀请码无效 2:服务器处理错误
     */
    public InviteResultDialog(Context context, int inviteResult) {
        super(context);

        this.context = context;
        // For any other value, titleRes and subtitleRes stay 0 and are passed on as they are.
        switch (inviteResult) {
            case 1:
                titleRes = R.string.vpn_invite_friends_invaild_dialog_title;
                subtitleRes = R.string.vpn_invite_friends_invaild_dialog_subtitle;
                break;
            case 2:
                titleRes = R.string.vpn_invite_friends_server_fail_dialog_title;
                subtitleRes = R.string.vpn_invite_friends_server_fail_dialog_subtitle;
                break;
            default:
                break;
        }
        BaseVpnDialog builder = setIcon(R.string.iconfont_icon_not_available)
                .setIconColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.wifi_security_level_low))
                .setTitle(titleRes)
                .setSubtitleRes(subtitleRes);
        builder.priority = 900;
        builder.setWhiteBackground()
                .setGoBackButton(this.context.getResources().getString(R.string.vpn_button_ok), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dismiss();
                    }
                })
                .hideContinueButton();
    }

    @Override
    public final int getPriority() {
        return 900;
    }
}
