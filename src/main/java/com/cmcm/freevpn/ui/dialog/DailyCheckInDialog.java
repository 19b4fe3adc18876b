/*
 * Shows the daily check-in prompt from a custom layout with a rounded banner, the user's streak
 * and an auto-prompt switch. Its only button records the check-in through
 * DailyCheckIn.performDailyCheck(1), sends reports, dismisses the dialog and cancels notification
 * 1002. Because every key is consumed, that button is the way out. The switch writes the
 * daily_sign_in_prompt_on_launch preference, and show() reports each display.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.CheckInDialogEvent;
import com.cmcm.freevpn.report2.MenuEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.ui.PopupTask;
import com.cmcm.freevpn.ui.ToggleSwitchButton;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.DailyCheckIn;
import com.cmcm.freevpn.util.ViewUtils;

public final class DailyCheckInDialog extends CmsAlertDialogBuilder {
    private Context context;
    private CheckInListener listener;

    public DailyCheckInDialog(Context context, final CheckInListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View viewContent = LayoutInflater.from(this.context).inflate(R.layout.dialog_daily_checkin, null);
        // When inflation yields null, the dialog is dismissed and none of the setup below runs.
        if (viewContent == null) {
            dismiss();
        } else {
            ((AnyRoundCornerView) viewContent.findViewById(R.id.banner_main)).setTopRadius(ViewUtils.dpToPx(this.context, 8.0F));
            setWhiteBackground();
            addContentViewWithMargin(viewContent);
            hideTitle();

            setGoBackButton(this.context.getResources().getString(R.string.vpn_button_get_points),
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            new PointsPageReport((byte) 2, (byte) 7).send();
                            reportCheckIn((byte) 2);
                            new DailyCheckIn(DailyCheckInDialog.this.context).performDailyCheck(1);
                            dismiss();
                            // When the auto-prompt preference is off, an extra menu event is sent
                            // after the check-in.
                            if (!PrefHelper.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true)) {
                                new MenuEvent((byte) 21).send();
                            }
                            NotificationHelper.getInstance();
                            // Clears the notification with id 1002 after checking in.
                            NotificationHelper.cancelNotification(1002);
                        }
                    });

            hideContinueButton();
            ToggleSwitchButton autoCheckInSwitch = (ToggleSwitchButton) viewContent.findViewById(R.id.auto_check_in_switch);
            // Defaults to on when the preference was never written.
            autoCheckInSwitch.setChecked(PrefHelper.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true));
            autoCheckInSwitch.setOnCheckedChangeListener(new ToggleSwitchButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(View view, boolean checked) {
                    // Reports 6 for on and 5 for off, then saves the new state.
                    reportCheckIn(checked ? (byte) 6 : (byte) 5);
                    PrefHelper.getInstance().putBoolean("daily_sign_in_prompt_on_launch", checked);
                }
            });

            //屏蔽按键完成签到
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returns true for every key, back included, so the dialog cannot be closed
                    // without the button.
                    return true;
                }
            });

            UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
            // Without cached user info, the streak text keeps the layout's default.
            if (userInfo != null) {
                int checkInDay = userInfo.getSigninDays();
                // The plural form follows the day count, e.g. 1 picks the singular and 3 the
                // plural, and the count is formatted into the text.
                String title = context.getResources().getQuantityString(R.plurals.vpn_check_in_day_count, checkInDay, new Object[]{Integer.valueOf(checkInDay)});
                ((TextView) viewContent.findViewById(R.id.consecutive_check_in_text_view)).setText(title);
            }
        }
    }

    @Override
    public final void show() {
        super.show();
        // Reported after super.show(), so the event follows the actual display.
        reportCheckIn((byte) 1);
    }

    @Override
    public final String getTag() {
        // Shares its tag with CheckedDialog, so both occupy the same check-in popup slot.
        return PopupTask.CheckInTask.TAG;
    }

    @Override
    public final int getPriority() {
        return 100;
    }

    private static void reportCheckIn(byte action) {
        new CheckInDialogEvent(action).send();
    }

    public static abstract class CheckInListener {
    }
}
