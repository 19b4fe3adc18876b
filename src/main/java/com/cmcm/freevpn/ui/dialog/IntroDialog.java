/*
 * Shows the first-run introduction. It has a ViewPager of intro pages with a circle indicator, a
 * start button, and a policy line whose terms and privacy links are clickable. buildPageOrder
 * gives pages 1,2,3, or 4,1,2,3 when the stored install channel equals the fixed string below.
 * onPageSelected keeps currentPage up to date, so the start button and cancel can report the
 * visible page's type in a NewUserEvent: action 2 for the button and action 4 for cancel. The
 * builder's own title, message and buttons are hidden, their margins are zeroed, and the main
 * layout is made transparent behind a mask.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.NewUserEvent;
import com.cmcm.freevpn.ui.AboutActivity;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.ui.PopupTask;
import com.cmcm.freevpn.ui.adapter.IntroPagerAdapter;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.LinkedList;

import me.relex.circleindicator.CircleIndicator;

public final class IntroDialog extends CmsAlertDialogBuilder {
    // 弹窗主布局
    private View rootView = null;
    // 弹窗页面循环顺序
    private LinkedList<Integer> pageOrder;
    private Context context;
    private boolean isSpecialUser = false;
    private IntroPagerAdapter pagerAdapter;
    /**
     * The value stays 0 until a page is selected, and 0 is the first page shown.
     */
    private int currentPage;

    public IntroDialog(Context context) {
        super(context);
        this.context = context;
        // This is an exact string comparison; a null channel makes TextUtils.equals return false.
        // It must run before buildPageOrder, which reads the result.
        isSpecialUser = TextUtils.equals("37213795", PrefHelper.getInstance().getVpnInstallChannel());

        // 初始化弹窗主布局,添加按钮事件
        if (ScreenSizeHelper.isSmallScreen()) {
            rootView = LayoutInflater.from(this.context).inflate(
                    R.layout.dialog_introduction_small, null);
        } else {
            rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_introduction,
                    null);
        }
        if (null == rootView) {
            dismiss();
        }

        // 对rootView里面的内容进行处理

        pageOrder = buildPageOrder();

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        pagerAdapter = new IntroPagerAdapter(this.context, pageOrder);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // currentPage is stored before reporting, so the click and cancel handlers always
                // read the page last selected.
                currentPage = position;
                if (null != pagerAdapter) {

                    pagerAdapter.reportPageShown(position);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });

        TextView getStartBtn = (TextView) rootView.findViewById(R.id.get_start_btn);
        getStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Type 1 is used only when pagerAdapter is null. Otherwise the type comes from the
                // page on screen when the button is pressed.
                byte type = (byte) 1;
                if (null != pagerAdapter) {
                    type = pagerAdapter.getPageType(currentPage);
                }

                new NewUserEvent(type, (byte) 2).send();
                dismiss();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                byte type = (byte) 1;
                if (null != pagerAdapter) {
                    type = pagerAdapter.getPageType(currentPage);
                }

                // Cancelling reports action 4, where the start button reports action 2; both use
                // the same page type lookup.
                new NewUserEvent(type, (byte) 4).send();
                dismiss();
            }
        });

        TextView bottomTipText = (TextView) rootView.findViewById(R.id.about_policy);
        Resources resources = FreeVPNApplication.getInstance().getResources();
        // The format string receives the terms URL first and the privacy URL second. Html.fromHtml
        // turns the markup into link spans, and LinkMovementMethod makes those links respond to
        // taps.
        String bottomTip = resources
                .getString(R.string.vpn_policy_agree, AboutActivity.getTosUrl(),
                        AboutActivity.getPrivacyUrl());
        bottomTipText.setText((Spannable) Html.fromHtml(bottomTip));
        bottomTipText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tap highlight, and links are drawn in opaque white.
        bottomTipText.setHighlightColor(0x00000000);
        bottomTipText.setLinkTextColor(0xffffffff);
        ViewUtils.setLayerType(bottomTipText, -1);

        addContentViewWithMargin(rootView);

        setWhiteBackground();
        hideTitleSpace();
        // The title is hidden and the message is restyled only when the builder created both
        // views. The message gets margins of 15, 20, 15 and 15 dp (left, top, right, bottom) and
        // 16 dp text.
        if (null != titleView && null != messageView) {
            titleView.setVisibility(View.GONE);
            LinearLayout.LayoutParams messageParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParam.setMargins(DisplayUtils.dipToPixels(15), DisplayUtils.dipToPixels(20),
                    DisplayUtils.dipToPixels(15), DisplayUtils.dipToPixels(15));
            messageView.setLayoutParams(messageParam);
            messageView.setTextColor(
                    context.getResources().getColor(R.color.applock_dialog_text_title_color));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        hideGoBackButton();
        hideContinueButton();
        hideTitle();
        if (titleLayout != null && titleLayout.getLayoutParams() != null) {
            ((LinearLayout.LayoutParams) titleLayout.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) titleLayout.getLayoutParams()).bottomMargin = 0;
        }
        if (messageLayout != null && messageLayout.getLayoutParams() != null) {
            ((LinearLayout.LayoutParams) messageLayout.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) messageLayout.getLayoutParams()).bottomMargin = 0;
        }
        if (mainLayout != null) {
            mainLayout.setBackgroundColor(0x00000000);
        }
        // The mask is black with alpha 0x50, that is 80 of 255 or about 31% opacity.
        setMaskColor(0x50000000);
    }

    @Override
    public final String getTag() {
        // The tag returned here is PopupTask.FallbackTask.TAG rather than one of the dialog's own.
        return PopupTask.FallbackTask.TAG;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    /**
     * Splits a fixed comma-separated string into page ids, skipping any piece that is not a
     * number. For example, "4,1,2,3" gives [4,1,2,3].
     */
    private LinkedList<Integer> buildPageOrder() {
        LinkedList<Integer> list = new LinkedList<>();

        list.clear();
        String rawData;
        if (isSpecialUser) {
            rawData = "4,1,2,3";
        } else {
            rawData = "1,2,3";
        }

        if (!TextUtils.isEmpty(rawData)) {
            for (String numStr : rawData.split(",")) {
                try {
                    int num = Integer.valueOf(numStr);
                    list.add(num);
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }

        return list;
    }
}
