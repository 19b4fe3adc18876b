/*
 * Shows a "not enough points" popup naming the item and the score it needs. Its own earn, cancel
 * and close buttons replace the builder's buttons. Earn reports twice, opens the main activity
 * with entry_from 104 and dismisses; cancel and close only dismiss. type is passed into every
 * report and picks the points-page code.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.report2.GetPointsEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.util.ActivityUtils;

/**
 * <b>用途：</b>积分不足获取积分弹框
 */
public final class EarnScoreDialog extends CmsAlertDialogBuilder {
    private final String TAG = "EarnScoreDialog";

    private View contentView = null;
    private TextView descriptionView;
    private TextView positiveButton;
    private TextView negativeButton;
    private View closeButton;
    private String itemName;
    private int requiredScore;
    private Context context;
    /**
     * Sent as the first GetPointsEvent field and used to choose the page code in reportShown.
     */
    private byte type;

    public EarnScoreDialog(Context context, String onlineItemName, int score, byte type) {
        super(context);
        this.context = context;
        this.itemName = onlineItemName;
        this.requiredScore = score;
        this.type = type;

        contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_earn_score, null);
        if (null == contentView) {
            dismiss();
        }
        descriptionView = (TextView) contentView.findViewById(R.id.earn_score_des);
        positiveButton = (TextView) contentView.findViewById(R.id.positive_btn);
        negativeButton = (TextView) contentView.findViewById(R.id.negative_btn);
        closeButton = contentView.findViewById(R.id.dialog_earn_close);

        addContentViewWithMargin(contentView);
        // Fills the subtitle format with the item name and then the required score.
        descriptionView.setText(FreeVPNApplication.getInstance().getResources().getString(
                R.string.vpn_floating_window_Insufficient_points_subtitle, itemName, requiredScore));

        // Both builder buttons are hidden because the inflated layout has its own buttons.
        hideGoBackButton();
        hideContinueButton();

        //去赚积分按钮点击事件
        positiveButton.setOnClickListener(new View.OnClickListener() {
            /**
             * <b>用途：</b>去赚积分按钮点击事件
             */
            @Override
            public final void onClick(View v) {
                if (null == contentView) {
                    return;
                }

                // Reports the earn click to both event streams before navigating.
                reportPositive((byte) 2);
                reportShown((byte) 7);

                Intent intent = new Intent(EarnScoreDialog.this.context, MainActivityPagerSlidingTab.class);
                intent.putExtra("entry_from", 104);
                // Tags the launch with entry_from 104 and starts it through the utility, then
                // dismisses.
                ActivityUtils.startActivitySafely(EarnScoreDialog.this.context, intent);
                dismiss();
            }
        });

        //取消按钮点击事件
        negativeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * <b>用途：</b>取消按钮点击事件
             */
            @Override
            public final void onClick(View v) {
                if (null == contentView) {
                    return;
                }
                dismiss();
            }
        });

        //关闭按钮点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * <b>用途：</b>关闭按钮点击事件
             */
            @Override
            public final void onClick(View v) {
                if (null == contentView) {
                    return;
                }
                dismiss();
            }
        });
        // Sent from the constructor, so the display is counted when the dialog is built, before
        // show() runs.
        reportPositive((byte) 1);
        reportShown((byte) 1);
    }

    /**
     * <b>用途：</b>上报获取积分事件
     */
    private void reportPositive(byte action) {
        new GetPointsEvent(type, action).send();
    }

    /**
     * <b>用途：</b>上报积分页面事件
     */
    private void reportShown(byte action) {
        // type 10 maps to page code 3, and every other type maps to 4.
        byte pageCode = (byte) (type == 10 ? 3 : 4);
        new PointsPageReport(pageCode, action).send();
    }
}
