/*
 * Reports an invitation outcome: 1 means success and 2 means the user was already invited. For a
 * success, the OK button opens the main activity with entry_from 106 and dismisses. For the
 * already-invited case, the button opens the main activity with entry_from 105, then
 * ChooseInviteActivity, then dismisses. The button label and listener are chosen in the
 * constructor from these two cases. Both the priority field and getPriority are 900.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.util.ActivityUtils;

public final class InviteRewardDialog extends BaseVpnDialog {
    private Context context;
    private int titleRes;
    private int subtitleRes;
    private int buttonRes;

    /**
     * The listener is chosen in the constructor and stays null for values other than 1 and 2.
     */
    private View.OnClickListener buttonListener;
    private View.OnClickListener dismissOnlyListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(context, MainActivityPagerSlidingTab.class);
            // The entry_from extra distinguishes the two paths: 106 for this one and 105 for the
            // invite path.
            intent.putExtra("entry_from", 106);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent);
            dismiss();
        }
    };
    private View.OnClickListener inviteListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(context, MainActivityPagerSlidingTab.class);
            intent.putExtra("entry_from", 105);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent);

            // This second activity is started after the main activity, so it ends up above it.
            Intent intent2 = new Intent(context, ChooseInviteActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent2);
            dismiss();
        }
    };

    /**
     * @param inviteResult 1:邀请成功 2:已被邀请
     */
    public InviteRewardDialog(Context context, int inviteResult) {
        super(context);

        this.context = context;
        switch (inviteResult) {
            case 1:
                titleRes = R.string.vpn_invite_friends_success_dialog_title;
                subtitleRes = R.string.vpn_invite_friends_success_dialog_subtitle;
                buttonRes = R.string.vpn_button_ok;
                buttonListener = dismissOnlyListener;
                break;
            case 2:
                titleRes = R.string.vpn_invite_friends_invited_dialog_title;
                subtitleRes = R.string.vpn_invite_friends_invited_dialog_subtitle;
                buttonRes = R.string.vpn_pointpage_invite_friends;
                buttonListener = inviteListener;
                break;
            // For other values, the title, subtitle and button resources stay 0, and a null
            // listener is passed on.
            default:
                break;
        }

        BaseVpnDialog builder = setIcon(R.string.iconfont_popup_invitation)
                .setIconColor(
                        ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.pastel_red))
                .setTitle(titleRes)
                .setSubtitleRes(subtitleRes);
        builder.priority = 900;
        builder.setWhiteBackground()
                .setGoBackButton(this.context.getResources().getString(buttonRes), buttonListener)
                .hideContinueButton();
    }

    @Override
    public final int getPriority() {
        return 900;
    }
}
