/*
 * Turns the result of a promotion-code request into UI. SuccessConsumer and ErrorConsumer wrap a
 * controller so an Rx subscription can pass the GainInfo or the Throwable to onSuccess or onError.
 * Both paths first post the dismiss-loading event on EventBus. Success then applies the gain to
 * the account plan; failure maps the cloud error code to a dialog. No dialog is shown once the
 * activity is finishing.
 */
package com.cmcm.freevpn.util;

import android.app.Activity;

import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.ui.dialog.InviteResultDialog;
import com.cmcm.freevpn.ui.dialog.InviteRewardDialog;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import de.greenrobot.event.EventBus;
import io.reactivex.functions.Consumer;

/**
 * Shows the answer to a promotion (invite) code sent by PromotionCodeActivity: the points are
 * added and the reward dialog shown, or the cloud error is shown as its dialog. Either way the
 * loading overlay that the activity showed before the request is dismissed.
 */
public class GainDialogController {
    /** Cloud detail codes of the registration call: unknown code, already invited, own code. */
    static final int CODE_INVALID = 120;
    static final int CODE_ALREADY_INVITED = 121;
    static final int CODE_OWN_CODE = 122;

    private final Activity activity;

    public GainDialogController(Activity activity) {
        this.activity = activity;
    }

    public void onSuccess(GainInfo gainInfo) {
        // The event is posted before any check, so the overlay goes away even when no dialog
        // follows.
        EventBus.getDefault().post(new LabelValue("event_dismiss_loading_anim"));
        // The gain is applied even while the activity is finishing; only the dialog depends on
        // that check.
        AccountPlanManager.applyGainInfo(gainInfo);
        if (!activity.isFinishing()) {
            new InviteRewardDialog(activity, 1).show();
        }
    }

    public void onError(Throwable throwable) {
        EventBus.getDefault().post(new LabelValue("event_dismiss_loading_anim"));
        // -1 stands for any error without a readable cloud code, such as a non-HTTP failure or an
        // unparsable body, and ends in the generic InviteResultDialog mode 2.
        int code = -1;
        if (throwable instanceof RetrofitException
                && ((RetrofitException) throwable).getKind() == RetrofitException.Kind.HTTP) {
            CloudError cloudError = ((RetrofitException) throwable).getErrorBodyAs(CloudError.class);
            if (cloudError != null && cloudError.getDetailError() != null
                    && cloudError.getDetailError().getCode() != null) {
                // getCode is compared with null first, so the value is a reference and must be
                // checked before it is used as an int.
                code = cloudError.getDetailError().getCode();
            }
        }
        // This branch only posts an event and needs no window, so it runs even while the activity
        // is finishing.
        if (code == 3) {
            // The device date is wrong; the activity shows its system-time prompt.
            EventBus.getDefault().post(new LabelValue("event_show_date_invalid_screen"));
        } else if (activity.isFinishing()) {
            return;
        } else if (code == CODE_ALREADY_INVITED) {
            // 121 shows InviteRewardDialog mode 2. 120 or 122 shows InviteResultDialog mode 1. Any
            // other code, including -1, shows InviteResultDialog mode 2.
            new InviteRewardDialog(activity, 2).show();
        } else if (code == CODE_INVALID || code == CODE_OWN_CODE) {
            new InviteResultDialog(activity, 1).show();
        } else {
            new InviteResultDialog(activity, 2).show();
        }
    }

    /**
     * Hands a successful code registration to the controller.
     */
    public static final class SuccessConsumer implements Consumer<GainInfo> {
        private final GainDialogController controller;

        public SuccessConsumer(GainDialogController controller) {
            this.controller = controller;
        }

        @Override
        public void accept(GainInfo gainInfo) {
            controller.onSuccess(gainInfo);
        }
    }

    /**
     * Hands a failed code registration to the controller.
     */
    public static final class ErrorConsumer implements Consumer<Throwable> {
        private final GainDialogController controller;

        public ErrorConsumer(GainDialogController controller) {
            this.controller = controller;
        }

        @Override
        public void accept(Throwable throwable) {
            controller.onError(throwable);
        }
    }
}
