/*
 * Builds a rating prompt from a custom layout. The layout holds a rounded banner, a tag cloud of
 * four review tags, a sample review with those tags highlighted, and a sample user name. The
 * constructor does all the setup through showDialog. The tag cloud gets 3 lines when the longer
 * screen side is at least 800 px, and 2 lines otherwise. The main button opens a
 * ScrollGuideWindow, dismisses and sends RatingEvent(4,7,5). The close button dismisses and sends
 * RatingEvent(4,4,5). Touching outside, which cancels, and the Back key both dismiss without any
 * event.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.report2.RatingEvent;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.ui.ScrollGuideWindow;
import com.cmcm.freevpn.ui.TagItem;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;
import com.cmcm.freevpn.ui.view.TagCloudView;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GpRatingDialog extends CmsAlertDialogBuilder {
    // 弹窗主布局
    private View rootView = null;
    /**
     * The handler is bound to the main looper, so a Runnable posted to it, such as
     * refreshTagsTask, runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private TagCloudView tagCloudView; // 评论标签云
    /**
     * The list fills the tag cloud and then drives the highlighting, in the same order.
     */
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * When run, this only calls show() again on this builder.
     */
    public Runnable refreshTagsTask = new Runnable() {
        @Override
        public final void run() {
            show();
        }
    };

    public GpRatingDialog(Context context) {
        super(context);
        this.context = context;

        showDialog();
    }

    private void showDialog() {
        // 初始化弹窗主布局,添加按钮事件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_gp_guide, null);
        if (null == rootView) {
            dismiss();
        }

        // 弹窗内容--banner,标签云,主文本,人名
        AnyRoundCornerView banner = (AnyRoundCornerView) rootView.findViewById(R.id.banner_main);
        tagCloudView = (TagCloudView) rootView.findViewById(R.id.cloud_tag_view);
        banner.setTopRadius(ViewUtils.dpToPx(context, 8));
        View closeBtn = rootView.findViewById(R.id.close_btn_root);
        setWhiteBackground();
        addContentViewWithMargin(rootView);
        hideTitle();
        ViewUtils.expandTouchArea(rootView, closeBtn, -60, -65);

        // An outside touch cancels the dialog, which reaches the cancel listener set further down.
        dialogWrapper.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Using the longer side makes the result the same in either orientation. For example,
        // 480x854 gives 854 and so 3 lines, while 320x480 gives 480 and so 2 lines.
        int maxLength = Math.max(dm.widthPixels, dm.heightPixels);
        if (maxLength >= 800) {
            tagCloudView.setMaxTagLines(3);
        } else {
            tagCloudView.setMaxTagLines(2);
        }

        // 添加标签
        tags.add(context.getResources().getString(R.string.vpn_rating_tag_1));
        tags.add(context.getResources().getString(R.string.vpn_rating_tag_4));
        tags.add(context.getResources().getString(R.string.vpn_rating_tag_2));
        tags.add(context.getResources().getString(R.string.vpn_rating_tag_3));

        for (int i = 0; i < tags.size(); i++) {
            String tagText = tags.get(i);
            TagItem tagitem = new TagItem(tagText);
            tagitem.paddingLeft = 0;
            tagitem.paddingTop = 0;
            tagitem.paddingBottom = 0;
            // The text colour is opaque grey in ARGB. Text size is 11 on small screens and 15
            // otherwise.
            tagitem.textColor = 0xff666666;
            if (ScreenSizeHelper.isSmallScreen()) {
                tagitem.textSize = 11;
            } else {
                tagitem.textSize = 15;
            }

            tagCloudView.tagItems.add(tagitem);
            // drawTags runs inside the loop, once after each tag is added, so it is called four
            // times.
            tagCloudView.drawTags();
        }
        // The returned value is not used.
        tagCloudView.getTagStringsAddedToCloud();

        // 处理高亮文字
        TextView mainTextView = (TextView) rootView.findViewById(R.id.main_text);
        String mainText = context.getResources().getString(R.string.vpn_rating_sample_review);
        SpannableStringBuilder sp = new SpannableStringBuilder(mainText);
        // sp wraps the same text as mainText, so match offsets found in mainText can be used
        // directly as span positions in sp.
        for (int i = 0; i < tags.size(); i++) {
            String str = tags.get(i);
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(mainText)) {
                // Each tag becomes a case-insensitive pattern, and every occurrence of it in the
                // review is coloured. For example, the tag "fast" in "Very Fast" colours offsets 5
                // to 9.
                Pattern p = Pattern.compile("(?i)" + str, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(mainText);
                if (m != null) {
                    // Any exception while finding or colouring is swallowed. Spans already set
                    // stay in place, and the remaining matches for that tag are skipped.
                    try {
                        while (m.find()) {
                            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gen_primary_color)),
                                    m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // A missing text view only skips setting the text; the spans are still built.
        if (mainTextView != null) {
            mainTextView.setText(sp);
        }

        String name = context.getResources().getString(R.string.vpn_rating_sample_user);
        TextView nameTextView = (TextView) rootView.findViewById(R.id.name_text);
        if (nameTextView != null) {
            nameTextView.setText(name);
        }

        setGoBackButtonRes(R.string.vpn_rating_button, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The guide window takes the application instance rather than this context. It is
                // shown before the dialog is dismissed and before the event is sent.
                new ScrollGuideWindow(FreeVPNApplication.getInstance()).show();
                dismiss();
                new RatingEvent((byte) 4, (byte) 7, (byte) 5).send();
            }
        });
        hideContinueButton();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
                new RatingEvent((byte) 4, (byte) 4, (byte) 5).send();
            }
        });

        // A cancel, for example from an outside touch, dismisses without sending a RatingEvent.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // Every key is consumed. Back dismisses without a RatingEvent.
                return true;
            }
        });
    }
}
