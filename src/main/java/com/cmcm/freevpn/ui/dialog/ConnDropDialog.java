/*
 * Builds the dialog shown when the VPN connection drops. It inflates a custom layout with a
 * rounded banner and two text buttons, and hides the builder's own title and buttons. Each button
 * sends a NewsWallEvent with category 3 and then dismisses: the positive button uses action 4 and
 * the negative button uses action 5. After dismissing, each button posts its own object on the
 * default greenrobot EventBus, so subscribers can tell the two choices apart. The Back key sends
 * action 5 and dismisses but posts nothing, so subscribers cannot tell it from any other close.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.data.EmptyHolder;
import com.cmcm.freevpn.data.Placeholder;
import com.cmcm.freevpn.report2.NewsWallEvent;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.ViewUtils;

public final class ConnDropDialog extends CmsAlertDialogBuilder {
    // 弹窗主布局
    private View rootView = null;
    private TextView positiveButton;
    private TextView negativeButton;
    private Context context;

    public ConnDropDialog(Context context) {
        super(context);
        this.context = context;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_vpn_conn_drop, null);
        if (null == rootView) {
            dismiss();
        }

        // 弹窗内容--banner, 文字,按钮
        positiveButton = (TextView) rootView.findViewById(R.id.positive_btn);
        negativeButton = (TextView) rootView.findViewById(R.id.negative_btn);
        // 弹窗内容--banner
        AnyRoundCornerView banner = (AnyRoundCornerView) rootView.findViewById(R.id.banner_main);
        // Only the top corners of the banner are rounded, by 8 dp converted to pixels for the
        // current density; for example, 8 dp becomes 16 px at density 2.0.
        banner.setTopRadius(ViewUtils.dpToPx(this.context, 8));
        setWhiteBackground();
        addContentViewWithMargin(rootView);
        hideTitle();
        hideGoBackButton();
        hideContinueButton();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The click handlers do nothing unless the layout was inflated.
                if (null != rootView) {
                    // The event is sent before dismiss, so it is logged even if dismissal triggers
                    // further work.
                    new NewsWallEvent((byte) 3, (byte) 4).send();
                    dismiss();
                    // The buttons differ in the object posted on the EventBus: Placeholder
                    // here, EmptyHolder for the negative button; dismissal comes first in both.
                    Placeholder holder = new Placeholder();
                    de.greenrobot.event.EventBus.getDefault().post(holder);
                }
            }

        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (null != rootView) {
                    // Action 5 is shared with the Back key below, so reports cannot tell the
                    // negative button from Back.
                    new NewsWallEvent((byte) 3, (byte) 5).send();
                    dismiss();
                    de.greenrobot.event.EventBus.getDefault().post(new EmptyHolder());
                }
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener returns true for every key, so all key events are consumed while
                // the dialog is up. Only Back closes it, and unlike the negative button it posts
                // no EventBus object.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    new NewsWallEvent((byte) 3, (byte) 5).send();
                    dismiss();
                }
                return true;
            }
        });
    }

    /**
     * This is a fixed priority of 400. Among the dialogs here, IntroDialog reports 0,
     * NoInternetDialog's builder field is 500, InviteFriendsDialog reports 800 and the invite
     * result and reward dialogs report 900.
     */
    @Override
    public final int getPriority() {
        return 400;
    }
}
