/*
 * Tells the user how many friends joined through their invitations and leads them to
 * GetScoreActivity. The subtitle uses the singular string when total is 1 and the plural string
 * with the count otherwise. The get-points button sends three point events, schedules
 * openScoreRunnable on the main looper after delayMs, and dismisses when the context is a live
 * Activity. Cancelling sends only the newer point event and schedules the same runnable. When
 * shown, the dialog zeroes both invite counters in the stored UserInfo and sets the shown flag.
 */
package com.cmcm.freevpn.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.GetPointsEvent;
import com.cmcm.freevpn.report2.GetPointsNewEvent;
import com.cmcm.freevpn.ui.GetScoreActivity;

public final class InviteFriendsDialog extends BaseVpnDialog {
    private Context context;
    private int quota = 0;
    /**
     * Opening GetScoreActivity is delayed by this many milliseconds, 300, after a click or cancel,
     * rather than done inside the handler.
     */
    private int delayMs = 300;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable openScoreRunnable = new Runnable() {
        @Override
        public final void run() {
            // The activity is started with the constructor's context and receives quota under the
            // "extra_quota" key.
            Intent intent = new Intent(context, GetScoreActivity.class);
            intent.putExtra("extra_quota", quota);
            context.startActivity(intent);
        }
    };

    public InviteFriendsDialog(Context context, int total, int quota) {
        super(context);

        this.context = context;
        this.quota = quota;

        // For example, total 1 picks the single string, while total 3 formats the plural string
        // with "3".
        String subtitle = total == 1
                ? context.getResources().getString(R.string.vpn_dialog_invite_friends_subtitle_single)
                : context.getResources().getString(R.string.vpn_dialog_invite_friends_subtitle_plural,
                        String.valueOf(total));

        BaseVpnDialog builder = setIcon(R.string.iconfont_popup_invitation)
                .setIconColor(ContextCompat.getColor(context, R.color.invite_friend_bg))
                .setTitle(R.string.vpn_dialog_invite_friends_title)
                .setSubtitle(subtitle);
        // The builder field is set to 800, the same value getPriority returns.
        builder.priority = 800;
        builder.setWhiteBackground()
                .setGoBackButtonRes(R.string.vpn_button_get_points, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        new GetPointsEvent((byte) 3, (byte) 2).send();
                        GetPointsEvent.sendPoints((byte) 3, quota);
                        GetPointsNewEvent.sendPointsNew((byte) 3, quota);
                        // The activity start is scheduled before the dismiss, so it runs even if
                        // the dialog stays open.
                        handler.postDelayed(openScoreRunnable, delayMs);
                        dismissIfActivityAlive();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling reports only the new-style point event, unlike the button,
                        // which also sends the two GetPointsEvent reports.
                        GetPointsNewEvent.sendPointsNew((byte) 3, quota);
                        handler.postDelayed(openScoreRunnable, delayMs);
                    }
                }).setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public final void onShow(DialogInterface dialog) {
                        UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
                        // When no UserInfo is stored, neither the counters nor the shown flag are
                        // touched.
                        if (null != userInfo) {
                            // 置1清零
                            userInfo.setInvitedUser(0);
                            userInfo.setInvitedUserGained(0);
                            PrefHelper.getInstance().setUserInfo(userInfo);

                            // 标记已经弹过了
                            PrefHelper.getInstance().setInviteFriendDialogShowFlag(true);
                        }
                    }
                }).hideContinueButton();
    }

    /**
     * Dismisses only when the context is an Activity that is not finishing; otherwise the call
     * does nothing.
     */
    private void dismissIfActivityAlive() {
        if (null != context && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                dismiss();
            }
        }
    }

    @Override
    public final void show() {
        // Any current showing of this dialog is dismissed before it is shown again.
        dismissIfActivityAlive();
        super.show();
    }

    @Override
    public final int getPriority() {
        return 800;
    }
}
